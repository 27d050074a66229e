package com.aia.logica.componentes;

import java.net.URL;

/**
 * Stand-in for the IDE's licence description, with the setters that the plug-in calls and the
 * getters with which the IDE reads them.
 */
public class Licencia {
	private String icono;
	private URL imagen;
	private String condiciones;
	private String nombre;
	private String proveedor;
	private String tipo;

	public String getIcono() {
		return icono;
	}
	public void setIcono(String icono) {
		this.icono = icono;
	}
	public URL getImagen() {
		return imagen;
	}
	public void setImagen(URL imagen) {
		this.imagen = imagen;
	}
	public String getCondiciones() {
		return condiciones;
	}
	public void setCondiciones(String condiciones) {
		this.condiciones = condiciones;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getProveedor() {
		return proveedor;
	}
	public void setProveedor(String proveedor) {
		this.proveedor = proveedor;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
