package com.patrones.gof.observador;

/**
 * Stand-in for the IDE's observer interface, with only the member that this library calls.
 */
public interface IObservador {
	public void actualizar(Object obj);
}
