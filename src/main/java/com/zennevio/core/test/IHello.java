/*
 * Remote interface declaring two String-returning calls, each able to throw RemoteException.
 */
package com.zennevio.core.test;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IHello extends Remote
{
	  public String helloWorld() throws RemoteException;
	  public String sayHelloToSomeBody(String someBodyName) throws RemoteException;
}
