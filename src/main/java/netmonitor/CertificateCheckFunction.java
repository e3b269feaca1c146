/*
 * Dispatches a Function1 call on a PosConnection to one of three methods on the bound receiver,
 * chosen by the reference's name. The receiver is cast to PosConnector for confirmSource and to
 * PosMonitorService for the other two, so it must match the name it was built with.
 */
package netmonitor;

import app.pos.connection.PosConnector;
import app.pos2.PosConnection;

import com.alrera.mobilehelper.monitor.PosMonitorService;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A bound reference to one of the steps a health check is built from: PosConnector.confirmSource,
 * and the monitor's findReplacement and handOver.
 */
public final class CertificateCheckFunction extends FunctionReferenceImpl implements Function1 {
    public CertificateCheckFunction(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public Object invoke(Object argument) {
        PosConnection connection = (PosConnection) argument;
        switch (getName()) {
            case "confirmSource":
                return ((PosConnector) getBoundReceiver()).confirmSource(connection);
            case "findReplacement":
                return ((PosMonitorService) getBoundReceiver()).findReplacement(connection);
            // Any name other than confirmSource or findReplacement reaches handOver, which returns
            // nothing, so invoke gives null in that case.
            default:
                ((PosMonitorService) getBoundReceiver()).handOver(connection);
                return null;
        }
    }
}
