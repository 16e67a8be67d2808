/*
 * Lets an in-process client reach its bound service object directly; the client gets this binder
 * when the connection is made and must cast getService() itself.
 */
package saad.lamjarred.ana_machi_sahal;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands a bound client the service instance; clients cast getService() to the
 * service class they bound.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
