package alrera.applock.alarm.service;

/** The lock on API 22, where MainActivity and AppOnOffNotifyReceiver start it in AppService1's place. */
public class lollipopservice extends AppService1 {
}
