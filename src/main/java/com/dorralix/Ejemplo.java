package com.dorralix;

import com.aia.logica.componentes.Licencia;
import com.dorralix.logica.CargadorDeDepuracion;
import com.dorralix.logica.LectorDelProceso;
import com.dorralix.logica.ProcesoRuntime;
import com.dorralix.logica.ProxyDeStreams;
import com.dorralix.logica.Variable;
import com.dorralix.logica.api.IPizarrable;
import com.patrones.gof.mediador.IMediador;
import com.patrones.gof.observador.IObservable;
import com.patrones.gof.observador.IObservador;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Does the IDE's part: it is the pizarra that prints what it is given, the director that is told
 * after each parse, and the observer of jdb's output that sends the listing after each stop.
 * Uses: "ejecutar CMD ARGS...", "depurar CLASSPATH CLASS" and "licencia".
 */
public class Ejemplo implements IPizarrable, IMediador, IObservable, IObservador {

	ProcesoRuntime procesoRuntime;
	ProxyDeStreams proxyDeStreams;
	private boolean depurando;
	private volatile boolean esperandoParada;	//se envio run, step, next o cont y falta el listado
	private volatile List<Variable> variables = new ArrayList<Variable>();	//argumentos y locales de la ultima parada

	public static void main(String[] args) throws Exception {
		Ejemplo ejemplo = new Ejemplo();
		if (args[0].equals("licencia")){
			ejemplo.licencia();
			return;
		}
		ejemplo.iniciar(args);
		Thread teclado = new Thread(() -> {
			Scanner entrada = new Scanner(System.in);
			while (entrada.hasNextLine()){
				ejemplo.ordenar(entrada.nextLine());
			}
		});
		teclado.setDaemon(true);
		teclado.start();
		while (!ejemplo.procesoRuntime.isTerminado()){
			Thread.sleep(100);
		}
		// Waits for a terminar typed meanwhile to print its own result.
		synchronized (ejemplo){
			System.out.println("valor de salida: " + ejemplo.procesoRuntime.getExitValue());
			System.exit(0);
		}
	}

	/**
	 * Starts the command, or jdb on the class, and joins it as the IDE does.
	 */
	void iniciar(String[] args) throws IOException {
		depurando = args[0].equals("depurar");
		Process proceso;
		if (depurando){
			// The class path is the source path too, for the listing.
			String jdb = System.getProperty("java.home") + "/bin/jdb";
			proceso = new ProcessBuilder(jdb, "-J-Dline.separator=\r\n", "-Dline.separator=\r\n",
				"-sourcepath", args[1], "-classpath", args[1], args[2]).start();
		}else{
			proceso = new ProcessBuilder(Arrays.copyOfRange(args, 1, args.length)).start();
		}
		procesoRuntime = new ProcesoRuntime(proceso, depurando ? this : null, depurando ? null : this, this);
		proxyDeStreams = procesoRuntime.getStreamsProxy();
		if (depurando){
			proxyDeStreams.getMonitorDelLector().atar(this);
			esperandoParada = true;
			escribir("stop in " + args[2] + ".main\nrun\n");
		}
	}

	Licencia licencia(){
		LicenciaDepuracion licenciaDepuracion = new LicenciaDepuracion();
		licenciaDepuracion.descripcion.nombre = "nombreDelDepurador";
		licenciaDepuracion.descripcion.tipo = "tipoDelDepurador";
		licenciaDepuracion.descripcion.condiciones = "condicionesDelDepurador";
		licenciaDepuracion.descripcion.icono = "depurador.png";
		licenciaDepuracion.descripcion.proveedor = "Proveedor de ejemplo";
		Licencia licencia = licenciaDepuracion.getLicencia();
		System.out.println("nombre: " + licencia.getNombre());
		System.out.println("tipo: " + licencia.getTipo());
		System.out.println("condiciones: " + licencia.getCondiciones());
		System.out.println("proveedor: " + licencia.getProveedor());
		System.out.println("icono: " + licencia.getIcono());
		System.out.println("imagen encontrada: " + (licencia.getImagen() != null));
		return licencia;
	}

	/**
	 * A typed line: to the program when running; a jdb order, a dump or terminar when debugging.
	 */
	synchronized void ordenar(String linea){
		if (!depurando){
			escribir(linea + "\n");
		}else if (linea.equals("step") || linea.equals("next") || linea.equals("cont")){
			esperandoParada = true;
			escribir(linea + "\n");
		}else if (linea.startsWith("dump ")){
			String nombre = linea.substring("dump ".length()).trim();
			for (Variable v : variables){
				if (v.nombre.trim().equals(nombre) && v.isArreglo()){
					escribir(linea + "\n");
					return;
				}
			}
			System.out.println(nombre + " no es un arreglo");
		}else if (linea.equals("terminar")){
			procesoRuntime.terminar();
			System.out.println("terminado: " + procesoRuntime.isTerminado() + ", valor de salida: " + procesoRuntime.getExitValue());
		}else{
			System.out.println("ordenes: step, next, cont, dump NOMBRE, terminar");
		}
	}

	void escribir(String texto){
		try {
			proxyDeStreams.escribir(texto);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Told by the output reader when it has no input waiting: after a stop event and its prompt,
	 * the listing is sent once.
	 */
	public void actualizar(Object lector){
		String texto = ((LectorDelProceso)lector).getContenido().toString();
		if (esperandoParada && texto.endsWith("main[1] ") && (texto.contains("Breakpoint hit:")
				|| texto.contains("Step completed:") || texto.contains("Exception occurred:"))){
			esperandoParada = false;
			escribir("locals\nlist\n\ndump this\n");
		}
	}

	public void setTextoDeDepuracion(CargadorDeDepuracion cargador, int salidaError){
		LectorDelProceso lector = salidaError == LectorDelProceso.INPUT
			? proxyDeStreams.getMonitorDelLector() : proxyDeStreams.getMonitorDelError();
		System.out.println("[" + salidaError + "] depuracion" + (cargador.seTermino ? " (se termino)" : ""));
		if (cargador.dump){
			System.out.println("valores del dump: " + cargador.getValoresDelDump());
		}else{
			System.out.println("clase: " + cargador.getClase() + ", metodo: " + cargador.getMetodo()
				+ ", linea: " + cargador.getLinea());
			imprimir("argumentos", cargador.getArgumentos());
			imprimir("locales", cargador.getLocales());
			imprimir("atributos de this", cargador.getAtributos());
			System.out.println("fuente:\n" + cargador.getTextoFuente());
			variables = new ArrayList<Variable>(cargador.getArgumentos());
			variables.addAll(cargador.getLocales());
		}
		System.out.println("salida del programa: " + lector.getSalidaDelProgrma());
		System.out.println("error en la linea actual: " + lector.isErrorEnLaLineaActual());
	}

	void imprimir(String titulo, List<Variable> lista){
		System.out.println(titulo + ":");
		for (Variable v : lista){
			System.out.println("  " + v.nombre.trim() + " = " + v.valor.trim() + (v.isArreglo()
				? " (arreglo de " + v.dimension + " dimension, tamaño " + v.getDimensionI(1) + ")" : ""));
		}
	}

	public void setTextoDeEjecucion(List salida, int salidaError){
		System.out.println("[" + salidaError + "] salida hasta ahora: " + salida);
	}

	public void setTextoDeEjecucion(String texto, int salidaError){
		System.out.println("[" + salidaError + "] " + texto);
	}

	public Object getPizarra(){
		return this;
	}

	/**
	 * As director: told after each parse of jdb's output.
	 */
	public void notificar(Object pizarra){
		System.out.println("director: la pizarra se actualizo");
	}

	// The example attaches no observers to the director.
	public void atar(IObservador observador){
	}

	public void desatar(IObservador observador){
	}
}
