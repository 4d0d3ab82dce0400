/*
 * Remote interface extending IInterface with five calls. Each takes a version number and a package
 * name and can throw RemoteException. Two of the calls return an int and three return a Bundle.
 */
package rendaza;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface PaymentServiceRemote extends IInterface
{
    int queryStatus(int version, String packageName, String type) throws RemoteException;
    
    Bundle queryDetails(int version, String packageName, String type, Bundle request) throws RemoteException;
    
    Bundle queryPurchases(int version, String packageName, String type, String token) throws RemoteException;
    
    Bundle queryPurchaseIntent(int version, String packageName, String itemId, String type, String payload) throws RemoteException;
    
    int commitPurchase(int version, String packageName, String token) throws RemoteException;
}
