/*
 * Lets an error screen show an error code with its message.
 */
package renranex.mini.ui.view;

/**
 * 功能描述: 错误界面
 */
public interface IErrorView {

    void updateErrorView(int errCode, String msg);

}
