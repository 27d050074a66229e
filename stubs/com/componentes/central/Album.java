package com.componentes.central;

import java.net.URL;

/**
 * Stand-in for the IDE's image album: an album is a folder of images on the class path, and a
 * path of albums is a path of folders.
 */
public class Album {

	private String carpeta;

	private Album(String carpeta) {
		this.carpeta = carpeta;
	}

	/**
	 * The album at the end of the given path of albums.
	 */
	public static Album situarseEnElUltimoPadre(String[] padres) {
		return new Album(String.join("/", padres) + "/");
	}

	/**
	 * The image of that name in the album's folder, or null where there is none.
	 */
	public URL getImagen(String nombre) {
		return Album.class.getClassLoader().getResource(carpeta + nombre);
	}
}
