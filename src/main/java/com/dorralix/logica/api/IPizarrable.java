/*
 * Declares a receiver for debugging text and for execution text from a List or String, each with
 * an int salidaError, and exposes getPizarra() as an Object.
 */
package com.dorralix.logica.api;

import com.dorralix.logica.CargadorDeDepuracion;

import java.util.List;

public interface IPizarrable {
	public void setTextoDeDepuracion(CargadorDeDepuracion cargadorDeDepuracion, int salidaError);
	public void setTextoDeEjecucion(List salida, int salidaError);
	public Object getPizarra();
	public void setTextoDeEjecucion(String texto, int salidaError);
}
