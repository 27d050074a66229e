/*
 * Builds the license entry of the debugging component. Static initialization loads the localized
 * label bundle and locates the image album. getLicencia then fills a Licencia from the inherited
 * descripcion, resolving the image through the album and the condition, name and type keys through
 * the bundle.
 */
package com.dorralix;

import com.aia.logica.componentes.Licencia;
import com.aia.logica.componentes.Licenciador;
import com.componentes.central.Album;
import com.librerias.Ini;

import java.util.ResourceBundle;

public class LicenciaDepuracion extends Licenciador{
	
	public static ResourceBundle etiquetas;
	public static final Album albumDeDepurador = hacerProxy();
	public static final String RUTA_BASE_ADA = "AIA_GaleriaTextual_ADA/";
	
	/**
	 * Assigns etiquetas as a side effect. Because it runs from the initializer of
	 * albumDeDepurador, the bundle is loaded during class initialization, before any getLicencia
	 * call.
	 */
	public static Album hacerProxy(){
		etiquetas = Ini.getRecursoDelIdioma("com.dorralix.repositorio.etiquetas", LicenciaDepuracion.class);
		return Album.situarseEnElUltimoPadre(new String[]{"AIA",
			"GaleriaTextual",
			"ADA"});
	}

	@Override
	public Licencia getLicencia() {
		Licencia licencia = new Licencia();
		licencia.setIcono(descripcion.icono);
		licencia.setImagen(albumDeDepurador.getImagen(descripcion.icono));
		licencia.setCondiciones(etiquetas.getString(descripcion.condiciones));
		licencia.setNombre(etiquetas.getString(descripcion.nombre));
		licencia.setProveedor(descripcion.proveedor);
		licencia.setTipo(etiquetas.getString(descripcion.tipo));
		return licencia;
	}


}
