package cz.sellania.mibcm.internal.module.service;

/**
 * IServiceRegister is the logic controller of registered services.
 */


public  interface IServiceRegister {
   /* Add service that is ready to provide connections */
    void addService(IConnectionService service);
    /* Remove service that is not usable anymore */
    void removeService(IConnectionService service);

    /* get registered service of given type, if present */
    IConnectionService obtainServiceByType(ServiceType type);


    /**
     * This method should be called, as soon as there is new exlap connection promised
     * or all exlap connections are lost
     */
    void refresh();

    /**
     * enableAutoConnection method will enable all possible services
     */
    void enableAutoConnection();

    /**
     *  Disable auto connection over all possible interfaces provided.
     */
    void disableAutoConnection();

}
