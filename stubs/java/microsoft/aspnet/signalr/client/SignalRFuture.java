// Stands in for the ASP.NET SignalR Java client (not served by the registries): SignalRFuture.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs its task at once on the calling thread; get() then gives the result or throws
 * ExecutionException with the task's failure.
 */
public class SignalRFuture<V> extends FutureTask<V> {

    public SignalRFuture(Callable<V> task) {
        super(task);
        run();
    }
}
