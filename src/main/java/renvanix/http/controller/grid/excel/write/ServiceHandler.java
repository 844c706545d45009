/*
 * Keeps one eagerly created instance that loads the class named by the Excel service handler
 * setting and forwards each request to it. With no class configured, doHandle does nothing.
 */
package renvanix.http.controller.grid.excel.write;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvanix.RenvaNixConfig;
import renvanix.logging.util.LogUtil;
import renvanix.util.ClassUtil;

public class ServiceHandler {

    /**
     * Built when the class loads; a failure is printed and swallowed, leaving serviceController
     * null.
     */
    private static ServiceHandler serviceHandler =  new ServiceHandler();
    
    private IServiceController serviceController;

    private ServiceHandler(){
        try {
			initialize();
		} catch (Exception e) {

			System.out.println("[ServiceHandler.ServiceHandler] Exception occurs");			
		}
    }
    
	private void initialize() throws Exception{
		try {
			String handlerImpl=RenvaNixConfig.getInstance().getExcelServiceHandler();
			LogUtil.severe("[ServiceHandler.initialize] ###################initialize SerivceHandlerImpl #####################");		
			LogUtil.severe("[ServiceHandler.initialize] SerivceHandlerImpl  \t\t: "+handlerImpl);
			// The named class needs a no-argument constructor and must implement
			// IServiceController, or the exception reaches the constructor.
			if(!handlerImpl.equals("")){
				Class c= ClassUtil.get(handlerImpl);
				serviceController=(IServiceController)c.newInstance();
			}
		} catch (Exception e) {

			System.out.println("[ServiceHandler.initialize] Exception occurs");
			throw e;
		}	
	}

	public static ServiceHandler getInstance(){
		return serviceHandler;
	}

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		try {
			// Exceptions from the controller propagate to the caller unchanged.
			if(serviceController!=null) serviceController.doHandle(request, response);
			
		} catch (Exception e) {
			throw e;
		}
	}
}
