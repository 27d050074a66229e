package com.librerias;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the IDE's settings library, with only the member that this library calls.
 */
public class Ini {

	/**
	 * The bundle of that name for the default locale, through the class's loader.
	 */
	public static ResourceBundle getRecursoDelIdioma(String nombre, Class clase) {
		return ResourceBundle.getBundle(nombre, Locale.getDefault(), clase.getClassLoader());
	}
}
