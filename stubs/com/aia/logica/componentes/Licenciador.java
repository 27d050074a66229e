package com.aia.logica.componentes;

/**
 * Stand-in for the IDE's licence base class. The IDE fills descripcion and asks for getLicencia.
 */
public abstract class Licenciador {

	public Descripcion descripcion = new Descripcion();

	public abstract Licencia getLicencia();

	/**
	 * condiciones, nombre and tipo are keys of the plug-in's bundle; icono is an image's name and
	 * proveedor is shown as it is.
	 */
	public static class Descripcion {
		public String icono;
		public String condiciones;
		public String nombre;
		public String proveedor;
		public String tipo;
	}
}
