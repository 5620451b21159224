/*
 * Creates a play view controller by class name through reflection, which needs a public
 * no-argument constructor. Any failure, including a class that is not an IPlayViewController,
 * falls back to a controller whose callbacks all do nothing.
 */
package renranex.mini.ui;

import renranex.mini.ui.controller.BasePlayViewController;
import renranex.mini.ui.controller.IPlayViewController;

public class ViewControllerHelper {

    public static IPlayViewController getViewController(String className){
        IPlayViewController viewController = null;
        try {
            Class<?> clazz = Class.forName(className);
            viewController = (IPlayViewController)clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewController != null ? viewController : new BasePlayViewController() {
            @Override
            public void initView() {

            }
        };
    }

}
