/*
 * Feeds CargadorDeDepuracion short texts with CRLF line ends and "main[1] " prompts, and checks
 * the result of each parsing rule. The rules covered are variables and their array dimensions, a
 * full stop with its listing, dump values, when a monitor command counts as finished, and program
 * output and the exception flag.
 */
package com.dorralix.logica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The parser's rules on short texts of jdb's console, as the IDE's Windows host prints them.
 */
class CargadorDeDepuracionTest {

	static CargadorDeDepuracion cargador(String texto){
		// The parser reads its text from a StringBuffer.
		return new CargadorDeDepuracion(new StringBuffer(texto));
	}

	@Test
	void lasVariablesYSusArreglos(){
		List<Variable> variables = new ArrayList<Variable>();
		// "instance of " is dropped and the "=" inside the id becomes "->". int[2][3] gives 2
		// dimensions with sizes 2 and 3, and an index past them gives 0. Plain values keep their
		// leading space, as in " 5".
		cargador("").cargarVariables("m = instance of int[2][3] (id=7)\r\ny = 5\r\n", variables);
		Variable m = variables.get(0);
		assertEquals("int[2][3] (id->7)", m.valor);
		assertTrue(m.isArreglo());
		assertEquals(2, m.dimension);
		assertEquals(2, m.getDimensionI(1));
		assertEquals(3, m.getDimensionI(2));
		assertEquals(0, m.getDimensionI(3));
		assertEquals(" 5", variables.get(1).valor);
		assertFalse(variables.get(1).isArreglo());
	}

	@Test
	void unaParadaSinVariablesLocalesConThis(){
		// A Step completed event followed by the replies to locals, list and dump this. "No local
		// variables" leaves the locals empty, the line with "=>" is the source text, and the
		// fields of this become attributes.
		CargadorDeDepuracion c = cargador("Step completed: \"thread=main\", Hola.sumar(), line=13 bci=0\r\n"
			+ "13 \t\treturn total;\r\n\r\nmain[1] No local variables\r\nmain[1] 13 => \t\treturn total;\r\n"
			+ "main[1] main[1]  this = {\r\n    total: 7\r\n}\r\nmain[1] ");
		c.seleccionarElTexto();
		assertEquals("Hola", c.getClase());
		assertEquals("sumar()", c.getMetodo());
		assertEquals(13, c.getLinea());
		assertTrue(c.getLocales().isEmpty());
		assertEquals("13 => \t\treturn total;\r\n", c.getTextoFuente());
		assertEquals("total", c.getAtributos().get(0).nombre.trim());
		assertEquals(" 7", c.getAtributos().get(0).valor);
	}

	@Test
	void losValoresDelDump(){
		// A reply of the form "name = {...}" ending in the prompt counts as a finished dump.
		CargadorDeDepuracion c = cargador(" datos = {1, 2, 3}\r\nmain[1] ");
		assertTrue(c.finalizoElComandoMonitor());
		assertTrue(c.dump);
		c.seleccionarElTexto();
		assertEquals(List.of("1", "2", "3"), c.getValoresDelDump());
	}

	@Test
	void unEventoDeParadaEsperaSuListado(){
		String parada = "\"thread=main\", Hola.sumar(), line=13 bci=0\r\n13 \t\treturn total;\r\n\r\nmain[1] ";
		// A stop event with its prompt, or a plain breakpoint reply, is not finished. Only a stop
		// followed by its listing replies and the closing prompt is.
		assertFalse(cargador("> \r\nStep completed: " + parada).finalizoElComandoMonitor());
		assertFalse(cargador("> inicio\r\n\r\nBreakpoint hit: " + parada).finalizoElComandoMonitor());
		assertFalse(cargador("> \r\nException occurred: java.lang.ArithmeticException (uncaught)" + parada)
			.finalizoElComandoMonitor());
		assertFalse(cargador("Set breakpoint Hola.sumar\r\nmain[1] ").finalizoElComandoMonitor());
		assertTrue(cargador("> \r\nStep completed: " + parada + "No local variables\r\nmain[1] main[1] "
			+ " this = null\r\nmain[1] ").finalizoElComandoMonitor());
	}

	@Test
	void laSalidaDelProgramaAntesDeUnPasoYElInformeDeUnaExcepcion(){
		List<String> salida = new ArrayList<String>();
		// Text after "> " and before the Step completed event is program output, "hola\r\n", and
		// sets no error.
		CargadorDeDepuracion paso = cargador("> hola\r\n\r\nStep completed: \"thread=main\", Hola.main(), line=7 bci=8\r\nmain[1] ");
		paso.establecerLaSalidaDelProgramaEnModoDepurador(salida);
		assertEquals(List.of("hola\r\n"), salida);
		assertFalse(paso.errorEnLaLineaActual);
		String informe = "> \r\nException occurred: java.lang.ArithmeticException (uncaught)\"thread=main\", "
			+ "Division.main(), line=5 bci=2\r\n5 \t\tint b = 5 / a;\r\n\r\n";
		// For an uncaught exception, the whole report up to the prompt is added as output and the
		// error flag is set.
		CargadorDeDepuracion excepcion = cargador(informe + "main[1] Method arguments:\r\n");
		excepcion.establecerLaSalidaDelProgramaEnModoDepurador(salida);
		assertEquals(informe, salida.get(1));
		assertTrue(excepcion.errorEnLaLineaActual);
	}
}
