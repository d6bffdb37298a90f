package alrera.applock.appthruster.object;

/** One drawer row: its title and icon. */
public class OptionMenu {
    public String title;
    public int resource;
}
