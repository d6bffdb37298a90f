/*
 * Tracks one pattern per touch. A down clears it and starts over, each down or move adds any node
 * not yet in the pattern that lies within 1.5 radii of the finger, and a lift hands the digits to
 * the listener. onDraw draws lines between consecutive nodes, then each node's icon, using the
 * selected icon for nodes in the pattern, so a pattern stays on screen until the next down or
 * clear.
 */
package alrera.applock.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3 by 3 pattern view. Nodes are numbered 1 to 9, row by row; each node sits in the middle of
 * its third of the view's width and height. A pattern is the nodes touched, in order, as a String
 * ("1235"); it goes to the listener when the finger is lifted.
 */
public class Lock9View extends View {

    public interface OnPatternListener {
        void onFinish(String pattern);
    }

    private final IconManager icons;
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each digit appears at most once, in touch order; onDraw turns its chars back into node
     * numbers.
     */
    private final StringBuilder pattern = new StringBuilder();
    private OnPatternListener listener;

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        icons = new IconManager(context);
        line.setColor(Color.argb(160, 255, 193, 7));
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void clear() {
        pattern.setLength(0);
        invalidate();
    }

    /**
     * On a 300 by 300 view, node 5 has column (5-1)%3 = 1, so x = 1.5 * 100 = 150; node 7 has
     * column 0, so x = 50.
     */
    private float centerX(int node) {
        return ((node - 1) % 3 + 0.5f) * getWidth() / 3;
    }

    private float centerY(int node) {
        return ((node - 1) / 3 + 0.5f) * getHeight() / 3;
    }

    private float radius() {
        // One ninth of the shorter side, e.g. 33.3 px on a 300 px square. The hit distance is 1.5
        // times this, 50 px, well inside the 100 px node spacing, so one point hits at most one
        // node.
        return Math.min(getWidth(), getHeight()) / 9f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                // falls through: the first touch can hit a node too
            case MotionEvent.ACTION_MOVE:
                for (int node = 1; node <= 9; node++) {
                    String n = String.valueOf(node);
                    if (pattern.indexOf(n) < 0 && Math.hypot(event.getX() - centerX(node),
                            event.getY() - centerY(node)) <= radius() * 1.5) {
                        pattern.append(n);
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no node touched reports nothing, and the pattern is not cleared
                // here.
                if (pattern.length() > 0 && listener != null) {
                    listener.onFinish(pattern.toString());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        line.setStrokeWidth(radius() / 3);
        for (int i = 1; i < pattern.length(); i++) {
            int a = pattern.charAt(i - 1) - '0', b = pattern.charAt(i) - '0';
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), line);
        }
        int r = (int) radius();
        for (int node = 1; node <= 9; node++) {
            Drawable icon = pattern.indexOf(String.valueOf(node)) < 0 ? icons.GetIcon() : icons.GetSelectIcon();
            int x = (int) centerX(node), y = (int) centerY(node);
            icon.setBounds(x - r, y - r, x + r, y + r);
            icon.draw(canvas);
        }
    }
}
