/*
 * Lets a loading screen show the current loading stage with a message.
 */
package renranex.mini.ui.view;

/**
 * 功能描述: 加载环境界面
 */
public interface ILoadingView {

    void updateLoadingView(int status, String msg);

}
