/*
 * A frame layout the user can drag around its parent and that snaps to the nearest parent edge
 * when released. Dragging starts only after the finger leaves the view's own bounds. From then on,
 * each move shifts the translation by how far the finger is from where it went down. On release
 * after a drag, the view is placed flush against the closest of the four parent edges; a release
 * without a drag is passed on as a click.
 */
package kp.cloud.mini.ui.cust.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class BaseMoveView extends FrameLayout {
    /**
     * 是否正在拖动
     */
    boolean isMove = false;
    /**
     * 开始拖动的x,y坐标
     */
    private float[] mDownPoint = {0.0f, 0.0f};
    private float mSlop;

    public BaseMoveView(Context context) {
        super(context);
    }

    public BaseMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPoint[0] = ev.getX();
                mDownPoint[1] = ev.getY();
                isMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Before a drag starts, moves that stay inside the view are ignored, so small
                // jitters still end as clicks.
                if (isMove || !pointInView(this, ev.getX(), ev.getY())) {
                    isMove = true;
                    int moveX = (int) (ev.getX() - mDownPoint[0]);
                    int moveY = (int) (ev.getY() - mDownPoint[1]);
                    setTranslationX(moveX + getTranslationX());
                    setTranslationY(moveY + getTranslationY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMove) {
                    //自动贴边
                    //获取到距离最近的边的距离
                    int moveX = (int) (getLeft() + getTranslationX() + ev.getX());
                    int moveY = (int) (getTop() + getTranslationY() + ev.getY());
                    int width = getWidth();
                    int height = getHeight();
                    int endParentX = ((View) getParent()).getWidth();
                    int endParentY = ((View) getParent()).getHeight();
                    int targetX;
                    int targetY;

                    // Left and top edges of the view in parent coordinates, used for the axis that
                    // is kept and clamped inside the parent.
                    int xLeft = moveX - (int) ev.getX();
                    int yTop = moveY - (int) ev.getY();

                    //是否在左右两边
                    boolean leftOrRight = Math.min(Math.abs(moveX + 0)
                            , Math.abs(endParentX - moveX)) < Math.min(Math.abs(moveY + 0), Math.abs(endParentY - moveY));
                    //控件移动到屏幕上下左右四个边位置
                    if (leftOrRight) {
                        //横轴位置只有两个值中心左边和右边，纵轴位置不变
                        targetX = moveX < endParentX / 2 ? 0 : endParentX - width;
                        targetY = yTop > endParentY - height ? endParentY - height : (yTop < 0 ? 0 : yTop);
                    } else {
                        //纵轴位置只有在顶部和底部贴边，横轴位置不变
                        targetY = moveY < endParentY / 2 ? 0 : endParentY - height;
                        targetX = xLeft > endParentX - width ? endParentX - width : (xLeft < 0 ? 0 : xLeft);
                    }
                    setX(targetX);
                    setY(targetY);
                } else {
                    //未拖动时视为点击
                    performClick();
                }
                break;
            default:
                break;
        }
        // Every event is consumed; without true on the down event, no move or up events would
        // arrive here.
        return true;
    }

    /**
     * Checks local coordinates against the view's size, widened by mSlop on every side.
     */
    private boolean pointInView(View localView, float localX, float localY) {
        return localX >= (-mSlop)
                && localY >= (-mSlop)
                && localX < (localView.getRight() - localView.getLeft() + mSlop)
                && localY < (localView.getBottom() - localView.getTop() + mSlop);
    }
}
