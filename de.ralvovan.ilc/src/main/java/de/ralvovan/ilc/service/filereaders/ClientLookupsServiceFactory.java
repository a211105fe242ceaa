package de.ralvovan.ilc.service.filereaders;

/**
 * this factory class creates an instance of the service, if necessary, and provides a way for other classes to
 * access and use the methods of the ClientLookupsService.
 * 
 * @see IClientLookupsService
 */
public class ClientLookupsServiceFactory {

    /**
     * Shared by every caller of getInstance. It is created lazily and never replaced, so parse()
     * results live as long as the class.
     */
    private static IClientLookupsService service;

    /**
     * Not synchronized, so two threads calling this first at the same time can each create an
     * instance.
     */
    public static IClientLookupsService getInstance() {
        if (service == null) {
            service = new ClientLookupsServiceImpl();
        }
        return service;
    }

}
