package com.patrones.gof.observador;

/**
 * Stand-in for the IDE's observable interface, with only the members that this library calls.
 */
public interface IObservable {
	public void atar(IObservador observador);
	public void desatar(IObservador observador);
	public void notificar(Object obj);
}
