/*
 * Tests that drive Ejemplo through Registro, a subclass that records what it is handed instead of
 * printing it: texts from the streams, parses of jdb's standard output, and the director's
 * notifications. Each test starts a real process (sh, sleep or jdb) and polls with esperar until
 * the state it expects appears. Debugging tests start jdb on Hola or Division and wait for the
 * first parse, which comes from the stop at main that iniciar queues. After that, each step is
 * typed with ordenarYEsperar, which waits until one more parse has been recorded.
 */
package com.dorralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.aia.logica.componentes.Licencia;
import com.dorralix.logica.CargadorDeDepuracion;
import com.dorralix.logica.LectorDelProceso;
import com.dorralix.logica.ProxyDeStreams;
import com.dorralix.logica.Variable;
import com.patrones.gof.observador.IObservador;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * One test a job, through the example that joins the classes as the IDE does. The debuggees Hola
 * and Division are compiled with the tests, with debug information, and their sources are beside.
 */
class EjemploTest {

	/**
	 * Passed as both class path and source path. The colon is the Unix path separator:
	 * test-classes holds the compiled debuggees and src/test/java holds their sources for jdb's
	 * list.
	 */
	static final String CLASES = "target/test-classes:src/test/java";

	/**
	 * The example's pizarra and director, recording what they are given.
	 */
	static class Registro extends Ejemplo {
		/**
		 * Copy-on-write lists and an atomic counter, so the polling test thread can read sizes
		 * while the callbacks add to them.
		 */
		List<String> textos = new CopyOnWriteArrayList<String>();
		List<CargadorDeDepuracion> cargadores = new CopyOnWriteArrayList<CargadorDeDepuracion>();
		AtomicInteger notificaciones = new AtomicInteger();

		/**
		 * Records the text with its stream number in front, for example "0:salida\n" for standard
		 * output and "1:error\n" for the error stream.
		 */
		public void setTextoDeEjecucion(String texto, int salidaError){
			textos.add(salidaError + ":" + texto);
		}

		public void setTextoDeDepuracion(CargadorDeDepuracion cargador, int salidaError){
			super.setTextoDeDepuracion(cargador, salidaError);
			// Only parses of the output reader are kept, so ultimo and the counts in
			// ordenarYEsperar follow jdb's standard output alone.
			if (salidaError == LectorDelProceso.INPUT){
				cargadores.add(cargador);
			}
		}

		/**
		 * Counts instead of printing: after the stop at main and two steps, depurarPasoAPaso
		 * expects 3.
		 */
		public void notificar(Object pizarra){
			notificaciones.incrementAndGet();
		}

		/**
		 * Throws when nothing has been recorded, so callers wait for a parse first.
		 */
		CargadorDeDepuracion ultimo(){
			return cargadores.get(cargadores.size() - 1);
		}

		LectorDelProceso lector(){
			return proxyDeStreams.getMonitorDelLector();
		}

		/**
		 * Types the order and waits for the next update of the output reader.
		 */
		void ordenarYEsperar(String orden) throws InterruptedException {
			// The count is taken before typing, so a parse that arrives at once still makes the
			// size exceed it.
			int antes = cargadores.size();
			ordenar(orden);
			esperar(() -> cargadores.size() > antes);
		}
	}

	static Registro iniciar(String... args) throws Exception {
		Registro registro = new Registro();
		registro.iniciar(args);
		if (args[0].equals("depurar")){
			// The first parse comes from the stop at main that iniciar sets with run.
			esperar(() -> registro.cargadores.size() == 1);
		}
		return registro;
	}

	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		// Polls up to 1000 times at 20 ms, about 20 seconds. The final assert checks the condition
		// again, so a timeout fails the test instead of hanging it.
		for (int i = 0; i < 1000 && !condicion.getAsBoolean(); i++){
			Thread.sleep(20);
		}
		assertTrue(condicion.getAsBoolean());
	}

	@Test
	void laSalidaYElErrorLleganConSuFlujo() throws Exception {
		Registro r = iniciar("ejecutar", "sh", "-c", "echo salida; echo error >&2");
		esperar(r.procesoRuntime::isTerminado);
		assertTrue(r.textos.contains("0:salida\n"), r.textos.toString());
		assertTrue(r.textos.contains("1:error\n"), r.textos.toString());
	}

	@Test
	void loEscritoLlegaAlProgramaEnOrden() throws Exception {
		// The echo prints "uno dos" only if the two lines arrive in the order typed.
		Registro r = iniciar("ejecutar", "sh", "-c", "read a; read b; echo \"$a $b\"");
		r.ordenar("uno");
		r.ordenar("dos");
		esperar(r.procesoRuntime::isTerminado);
		assertTrue(r.textos.contains("0:uno dos\n"), r.textos.toString());
	}

	@Test
	void trasMatarSeEscribeExit() throws Exception {
		// The exit value is 0 only if the line read was exit, so the test expects the proxy to
		// send exit in place of the typed hola once matar has been called.
		Registro r = iniciar("ejecutar", "sh", "-c", "read a; test \"$a\" = exit");
		r.proxyDeStreams.matar();
		r.ordenar("hola");
		esperar(r.procesoRuntime::isTerminado);
		assertEquals(0, r.procesoRuntime.getExitValue());
	}

	@Test
	void sinProcesoElProxyNoEscribeNada() throws Exception {
		// With no process and no streams, none of these calls may throw, and cerrar still marks
		// the proxy closed.
		ProxyDeStreams proxy = new ProxyDeStreams(null, null, null, null);
		proxy.escribir("hola\n");
		proxy.matar();
		proxy.cerrar();
		assertTrue(proxy.isCerrado());
	}

	@Test
	void terminarAcabaElPrograma() throws Exception {
		Registro r = iniciar("ejecutar", "sleep", "30");
		// -1 while the program is still running.
		assertEquals(-1, r.procesoRuntime.getExitValue());
		r.procesoRuntime.terminar();
		esperar(r.procesoRuntime::isTerminado);
		// Ended by SIGTERM.
		assertEquals(143, r.procesoRuntime.getExitValue());
	}

	@Test
	void losObservadoresSonAvisadosHastaDesatarlos() throws Exception {
		Registro r = iniciar("ejecutar", "sh", "-c", "read a; echo $a; read b; echo $b");
		AtomicInteger avisos = new AtomicInteger();
		IObservador observador = lector -> avisos.incrementAndGet();
		r.lector().atar(observador);
		r.ordenar("uno");
		// Waits for both an update and the echoed text, so the observer has been reached before it
		// is detached.
		esperar(() -> avisos.get() > 0 && r.textos.contains("0:uno\n"));
		r.lector().desatar(observador);
		// The count taken after desatar must stay equal, proving no later update reached the
		// observer.
		int antes = avisos.get();
		r.ordenar("dos");
		esperar(r.procesoRuntime::isTerminado);
		assertTrue(r.textos.contains("0:dos\n"));
		assertEquals(antes, avisos.get());
	}

	@Test
	void depurarPasoAPaso() throws Exception {
		Registro r = iniciar("depurar", CLASES, "Hola");
		// Written straight to jdb, so it leaves esperandoParada as it is and adds no parse; the
		// later cont reaches this breakpoint.
		r.escribir("stop in Hola.sumar\n");
		r.ordenarYEsperar("step");
		r.ordenarYEsperar("step");
		CargadorDeDepuracion c = r.ultimo();
		assertEquals("Hola", c.getClase());
		assertEquals("main()", c.getMetodo());
		assertEquals(8, c.getLinea());
		assertEquals("args", c.getArgumentos().get(0).nombre.trim());
		assertEquals("datos", c.getLocales().get(0).nombre.trim());
		// jdb's list marks the current line with "=>".
		assertTrue(c.getTextoFuente().contains("8 => "));
		assertTrue(r.lector().getSalidaDelProgrma().toString().contains("inicio"));
		assertEquals(3, r.notificaciones.get());
		// A later breakpoint is parsed too, with the arguments and the attributes of this.
		r.ordenarYEsperar("cont");
		c = r.ultimo();
		assertEquals("sumar()", c.getMetodo());
		assertEquals(13, c.getLinea());
		assertEquals("1", c.getArgumentos().get(0).valor.trim());
		assertEquals("total", c.getAtributos().get(0).nombre.trim());
		assertEquals("7", c.getAtributos().get(0).valor.trim());
		// Ends jdb so it does not outlive the test.
		r.procesoRuntime.terminar();
	}

	@Test
	void elVolcadoDeUnArreglo() throws Exception {
		Registro r = iniciar("depurar", CLASES, "Hola");
		r.ordenarYEsperar("step");
		Variable datos = r.ultimo().getLocales().get(0);
		assertTrue(datos.isArreglo());
		assertEquals(1, datos.dimension);
		assertEquals(3, datos.getDimensionI(1));
		// The dump is sent only because datos is an array among the variables of the last stop;
		// the reply is parsed into its values.
		r.ordenarYEsperar("dump datos");
		assertEquals(List.of("1", "2", "3"), r.lector().getValoresDelDump());
		r.procesoRuntime.terminar();
	}

	@Test
	void unaExcepcionNoCapturada() throws Exception {
		Registro r = iniciar("depurar", CLASES, "Division");
		r.ordenarYEsperar("step");
		assertFalse(r.lector().isErrorEnLaLineaActual());
		r.ordenarYEsperar("step");
		assertTrue(r.lector().isErrorEnLaLineaActual());
		assertTrue(r.lector().getSalidaDelProgrma().toString().contains("java.lang.ArithmeticException"));
		// The uncaught exception then ends the program; no parse is waited for.
		r.ordenar("cont");
		esperar(r.procesoRuntime::isTerminado);
	}

	@Test
	void alAcabarJdbLaUltimaActualizacionTieneSeTermino() throws Exception {
		Registro r = iniciar("depurar", CLASES, "Hola");
		// From the stop at main, cont runs Hola to its end, and the last parse carries seTermino.
		r.ordenar("cont");
		esperar(() -> r.ultimo().seTermino);
	}

	/**
	 * A widget as the pizarra, touched only on its display thread; .ci/run starts Xvfb for it.
	 */
	@Test
	void conUnaPizarraDeSwtLaUltimaActualizacionLlegaEnSuHilo() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "sin pantalla");
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			AtomicBoolean termino = new AtomicBoolean();
			// Returns the shell as the pizarra. SWT throws when a widget is touched off its
			// display's thread, so shell.setText fails unless the update runs there.
			Registro r = new Registro(){
				public Object getPizarra(){
					return shell;
				}

				public void setTextoDeDepuracion(CargadorDeDepuracion cargador, int salidaError){
					shell.setText("depurador");
					super.setTextoDeDepuracion(cargador, salidaError);
					if (cargador.seTermino){
						termino.set(true);
					}
				}
			};
			r.iniciar(new String[]{"depurar", CLASES, "Hola"});
			// The readAndDispatch loop runs pending display work on this thread, which created the
			// display, before the condition is checked.
			esperar(() -> { while (display.readAndDispatch()); return r.cargadores.size() > 0; });
			r.ordenar("cont");
			esperar(() -> { while (display.readAndDispatch()); return termino.get(); });
		} finally {
			display.dispose();
		}
	}

	@Test
	void laLicenciaTomaSusTextosDelRecurso() {
		// The texts come from the bundle under the keys that licencia sets, and the image is found
		// by its name.
		Licencia licencia = new Ejemplo().licencia();
		assertEquals("Depurador y consola de ejecución", licencia.getNombre());
		assertEquals("Complemento del entorno", licencia.getTipo());
		assertNotNull(licencia.getImagen());
	}
}
