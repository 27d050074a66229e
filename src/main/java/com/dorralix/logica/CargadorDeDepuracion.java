/*
 * Parses one buffered jdb response into the pieces a debugger view shows. finalizoElComandoMonitor
 * decides whether the buffer holds a complete response and sets dump. seleccionarElTexto then
 * either splits a dump reply into values, or for a stop reads class, method and line, then
 * arguments and locals, then the source listing, then the fields of this, each step trimming the
 * text the next one searches. establecerLaSalidaDelProgramaEnModoDepurador separately extracts the
 * debugged program's own output and flags a reported exception. Results stay in fields read
 * through the synchronized getters.
 */
package com.dorralix.logica;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CargadorDeDepuracion {

	/**
	 * Set by finalizoElComandoMonitor or by the reader and read by seleccionarElTexto; when true
	 * the reply is parsed only as a brace-delimited value list.
	 */
	public boolean dump;
	public boolean seTermino;

	List<Variable> locales;
	List<Variable> argumentos;
	List<Variable> atributos;
	List<String> valoresDelDump;

	String clase;
	String metodo;
	int linea;

	String textoDeArgumentosYVariablesLocales;
	String textoDeAtributosConTipo;
	String textoDeAtributosConValor;
	String textoFuente = "";
	/**
	 * Set here only by establecerLaSalidaDelProgramaEnModoDepurador when an exception report is
	 * found; nothing in this class clears it.
	 */
	boolean errorEnLaLineaActual;

	private StringBuffer	contenido;

	public CargadorDeDepuracion(StringBuffer	contenido){
		locales = new ArrayList<Variable>();
		argumentos = new ArrayList<Variable>();
		atributos = new ArrayList<Variable>();
		this.contenido = contenido;
	}

	/**
	 * Pairs tokens split on '=' and line breaks into name and value, so both keep their
	 * surrounding spaces. Rewriting "id=" first keeps an object id inside a value from splitting
	 * it. For "x = instance of Foo(id=7)" the tokens are "x " and " instance of Foo(id->7)", and
	 * the value becomes "Foo(id->7)" before sacarArreglo. A trailing unpaired token is dropped,
	 * and every Variable made here gets an empty tipo.
	 */
	void cargarVariables(String cad, List<Variable> l){
		cad = cad.replaceAll("id=", "id->");
		StringTokenizer st = new StringTokenizer(cad, "=\r\n");
		String[] variableValor = new String[st.countTokens()];
		int k=0, j=0;
		while(st.hasMoreElements()){
			variableValor[k] = st.nextToken();
			if (++j==2){
				Variable v = new Variable();
				v.nombre = variableValor[k-1];
				if (variableValor[k].contains("instance of")){
					v.valor = variableValor[k].substring(variableValor[k].indexOf("instance of") +
							"instance of".length()).trim();
					v.sacarArreglo();
				}
				else
					v.valor = variableValor[k];
				v.tipo = "";
				l.add(v);
				j=0;
			}
			k++;
		}
	}

	/**
	 * Same pairing, but split on spaces and line breaks, with the first token of each pair as type
	 * and the second as name: "String s" gives tipo "String" and nombre "s".
	 */
	void cargarAtributosConTipo(String cad, List<Variable> l){
		cad = cad.replaceAll("id=", "id->");
		StringTokenizer st = new StringTokenizer(cad, " \r\n");
		String[] variableValor = new String[st.countTokens()];
		int k=0, j=0;
		while(st.hasMoreElements()){
			variableValor[k] = st.nextToken();
			if (++j==2){
				Variable v = new Variable();
				v.tipo = variableValor[k-1];
				v.nombre = variableValor[k];
				l.add(v);
				j=0;
			}
			k++;
		}
	}


	/**
	 * Same pairing on ':' and line breaks, giving name and value with spaces kept; no type is set.
	 */
	void cargarAtributosConValor(String cad, List<Variable> l){
		cad = cad.replaceAll("id=", "id->");
		StringTokenizer st = new StringTokenizer(cad, ":\r\n");
		String[] variableValor = new String[st.countTokens()];
		int k=0, j=0;
		while(st.hasMoreElements()){
			variableValor[k] = st.nextToken();
			if (++j==2){
				try{
				Variable ve = new Variable();
				ve.nombre = variableValor[k-1];
				ve.valor = variableValor[k];
				l.add(ve);
				j=0;
				}catch(IndexOutOfBoundsException e){
				}
			}
			k++;
		}

	}

	/**
	 * Expects both headers with the arguments first: the arguments are the text between the
	 * headers, and the locals are everything after the second one.
	 */
	void sacarArgumentoYLocales(String textoDeArgumentosYVariablesLocales){
		int i = textoDeArgumentosYVariablesLocales.indexOf("Method arguments:") + "Method arguments:".length();
		int j = textoDeArgumentosYVariablesLocales.indexOf("Local variables:");
		String targumentos = textoDeArgumentosYVariablesLocales.substring(i,j);
		cargarVariables(targumentos,argumentos);
		String tlocales = textoDeArgumentosYVariablesLocales.substring(j + "Local variables:".length());
		cargarVariables(tlocales,locales);
	}

	/**
	 * Parses the locals block when present and returns the text after the prompt that ends it,
	 * skipping one further character. With neither marker the text comes back unchanged.
	 */
	private String recortarLosArgumentosYVariablesLocales(String texto){
		if (texto.contains("Method arguments:")){
			int i = texto.indexOf("main[1]",texto.indexOf("Method arguments:"));
			textoDeArgumentosYVariablesLocales = texto.substring(texto.indexOf("Method arguments:"), i);
			sacarArgumentoYLocales(textoDeArgumentosYVariablesLocales);
			texto = texto.substring(i + "main[1]".length() + 1);}
		else if (texto.contains("No local variables")){
				int i = texto.indexOf("main[1]",texto.indexOf("No local variables"));
				texto = texto.substring(i + "main[1]".length() + 1);}
		return texto;
	}

	/**
	 * Everything before the double prompt becomes textoFuente and the rest is returned. When the
	 * marker is missing, indexOf gives -1, substring throws, and both textoFuente and the text
	 * keep their previous values.
	 */
	private String recortaElFuente(String texto) {
		try{
		textoFuente = texto.substring(0,texto.indexOf("main[1] main[1]"));
		texto = texto.substring(texto.indexOf("main[1] main[1]") + "main[1] main[1]".length());
		}
		catch(StringIndexOutOfBoundsException e){
			System.out.println("no se pudo sacar el funte por el indice");
		}
		return texto;
	}

	/**
	 * Loads the fields from the text that starts one character after "this = {" and ends at the
	 * next closing brace. The text is returned unchanged.
	 */
	private String recortarElThis(String texto) {
		if (texto.contains("this = {")) {
			int i = texto.indexOf("this = {") + "this = {".length() + 1;
			textoDeAtributosConValor = texto.substring(i, texto.indexOf("}", i));
			cargarAtributosConValor(textoDeAtributosConValor, atributos);
		}
		return texto;
	}

	/**
	 * Order matters for stops: each step removes what it consumed, so recortaElFuente treats
	 * everything up to the double prompt as source only after the locals block has been cut away.
	 */
	public void seleccionarElTexto(){
		String texto = contenido.toString();

		if (dump){
			cargarValoresDelDump(texto);
		}else{
			sacarLaClaseMetodoLinea(texto);
			texto = recortarLosArgumentosYVariablesLocales(texto);
			texto = recortaElFuente(texto);
			texto = recortarElThis(texto);
		}
	}

	/**
	 * Uses the last stop event in the buffer and reads its line up to CRLF. For 'Breakpoint hit:
	 * "thread=main", Hola.main(), line=5 bci=0' the text between the first two commas is "
	 * Hola.main()", giving clase "Hola" and metodo "main()". The digits after "line=" up to the
	 * next space give 5. Without either event no field changes.
	 */
	private void sacarLaClaseMetodoLinea(String cad){
		if (cad.contains("Breakpoint hit:") || cad.contains("Step completed:")){
			String puntoActual = cad.contains("Breakpoint hit:")?"Breakpoint hit:":"Step completed:";
			int i = cad.lastIndexOf(puntoActual);
			int j = cad.indexOf("\r\n",i);
			String clase_metodo_linea = cad.substring(i, j);
			int primeraComa = clase_metodo_linea.indexOf(",");
			int segundaComa = clase_metodo_linea.indexOf(",", primeraComa+1);
			String clase_metodo = clase_metodo_linea.substring(primeraComa+1,segundaComa);
			clase = clase_metodo.substring(0,clase_metodo.indexOf(".")).trim();
			metodo = clase_metodo.substring(clase_metodo.indexOf(".")+1).trim();
			String linea_n="line=";
			int k = clase_metodo_linea.indexOf(linea_n)+linea_n.length();
			int l = clase_metodo_linea.indexOf(" ",k);
			String num = clase_metodo_linea.substring(k,l);
			linea = Integer.valueOf(num).intValue();
			System.out.println(clase + " " + metodo + " " + linea);
		}
	}
	/**
	 * Takes the text between the first '{' and the first '}' and splits it on commas and line
	 * breaks: "{1, 2, 3}" yields "1", "2" and "3", and "{}" yields an empty list.
	 */
	private void cargarValoresDelDump(String texto){
		int i = texto.indexOf("{");
		int j = texto.indexOf("}");
		texto = texto.substring(i+1,j).trim();
		StringTokenizer st = new StringTokenizer(texto,",\r\n");
		valoresDelDump = new ArrayList<String>();
		while (st.hasMoreTokens()){
			valoresDelDump.add(st.nextToken().trim());
		}
	}



	/**
	 * Appends program output found in the buffer through three independent checks: text before a
	 * step event, an exception report, and text between VM start and the first breakpoint.
	 */
	public synchronized void establecerLaSalidaDelProgramaEnModoDepurador(List<String> salidaDelPrograma){
		String cad = contenido.toString();
		if (cad.contains("Step completed:")){

			// When the startup banner is present, everything through the deferred-throwable line
			// and its prompts is dropped first, so the banner is not taken as output.
			String recorte = "Initializing jdb ...";
			int inicio=0;
			if (cad.contains(recorte)){
				String buscar = "Set deferred uncaught java.lang.Throwable\r\n> > > ";
				int i = cad.indexOf(buscar);
				if (i>-1){
					cad = cad.substring(i + buscar.length());
				}
			}
			// The output is what lies before the step event, starting at the last prompt if that
			// prompt precedes the event, otherwise at the start.
			int hito= cad.indexOf("Step completed:");
			int iDePasoRapido = cad.lastIndexOf("main[1]");
			if (iDePasoRapido>0 && iDePasoRapido < hito)
				inicio = iDePasoRapido;
			String cadRecortado = cad.substring(inicio, hito);
			// Tried in order. A trailing "> \r\n" cuts at its first occurrence. Otherwise leading
			// prompt forms are checked from longest to a lone '>', each trimming trailing
			// line-break characters before taking the rest. Any other text is added whole unless
			// it is a bare CRLF.
			if (cadRecortado.endsWith("> \r\n"))
				salidaDelPrograma.add(cadRecortado.substring(0, cadRecortado.indexOf("> \r\n")));
			else
			if (cadRecortado.startsWith("> \r\n"))
				salidaDelPrograma.add(cadRecortado.substring(	cadRecortado.indexOf("> \r\n")+"> \r\n".length()));
			else
			if (cadRecortado.startsWith("> \r"))
			{cadRecortado = recortarAlFinal(cadRecortado, "\n");
			salidaDelPrograma.add(cadRecortado.substring(	cadRecortado.indexOf("> \r")+"> \r".length()));}
			else
			if (cadRecortado.startsWith("> "))
			{cadRecortado = recortarAlFinal(cadRecortado, "\n");
			cadRecortado = recortarAlFinal(cadRecortado, "\r");
			salidaDelPrograma.add(cadRecortado.substring(cadRecortado.indexOf("> ")+"> ".length()));}
			else
				if (cadRecortado.startsWith(">"))
				{cadRecortado = recortarAlFinal(cadRecortado, "\n");
				cadRecortado = recortarAlFinal(cadRecortado, "\r");
				cadRecortado = recortarAlFinal(cadRecortado, " ");
				salidaDelPrograma.add(cadRecortado.substring(cadRecortado.indexOf(">")+">".length()));}
			else
			if (!cadRecortado.equals("> \r\n") && !cadRecortado.equals("\r\n"))
				salidaDelPrograma.add(cadRecortado);
		}
		// An exception report is copied from the prompt line before it and sets the error flag
		// that LectorDelProceso carries into each new parser.
		if (cad.contains("> \r\nException occurred:")){
			int i = cad.indexOf("> \r\nException occurred:");
			// The report ends at the prompt after the event, whichever the frame.
			int j = cad.indexOf("main[1]", i);
			salidaDelPrograma.add(cad.substring(i,j));
			errorEnLaLineaActual = true;
		}
		// For output between VM start and the first breakpoint, the VM Started line is skipped
		// through its CRLF. When the breakpoint event has no CRLF before it, two more characters
		// are skipped.
		if (cad.contains("VM Started:") && cad.contains("Breakpoint hit:")){
			int i = cad.indexOf("VM Started:");
			int j = cad.indexOf("\r\nBreakpoint hit:");
			boolean saltoAntesDelBreakPoint = false;
			if (j==-1)
				j = cad.indexOf("Breakpoint hit:");
			else
				saltoAntesDelBreakPoint = true;
			String cadRecortado = cad.substring(i, j);
			i = cadRecortado.indexOf("\r\n");
			cadRecortado = cadRecortado.substring(saltoAntesDelBreakPoint?i+2:i+4);
			salidaDelPrograma.add(cadRecortado);
		}
	}

	/**
	 * Removes one trailing occurrence of recorte: "abc\n" with "\n" gives "abc". Other text is
	 * returned unchanged.
	 */
	private String recortarAlFinal(String cadRecortado, String recorte) {
		if (cadRecortado.endsWith(recorte)){
			cadRecortado = cadRecortado.substring(0,cadRecortado.lastIndexOf(recorte));
		}
		return cadRecortado;
	}

	/**
	 * True once a full response is buffered: either a locals/source/this listing with a prompt
	 * after "this =", or a bare prompt-ended reply, which counts as a dump. Because of ||, dump is
	 * assigned only when the first condition is false and otherwise keeps its old value. A stop
	 * event is no dump: it waits for its listing.
	 */
	public boolean finalizoElComandoMonitor() {
		String cad = contenido.toString();
		if(
			cad.contains("main[1] main[1]") && cad.contains("this =")	&&
				cad.substring(cad.indexOf("this =")).contains("main[1]")
				||
			(dump =
				cad.trim().endsWith("\r\nmain[1]") &&
				!cad.contains("Step completed:") &&
				!cad.contains("Breakpoint hit:") &&
				!cad.contains("Exception occurred:") &&
				!cad.contains("Initializing jdb ...") &&
				!cad.contains("Set breakpoint") &&
				!cad.contains("this = null")
				)){
			return true;
		}
		return false;
	}

	/**
	 * These getters return the fields themselves, so callers see the very lists and values this
	 * parser filled.
	 */
	public synchronized String getTextoFuente(){
		return this.textoFuente;
	}
	public synchronized List<Variable> getArgumentos(){
		return this.argumentos;
	}
	public synchronized List<Variable> getLocales(){
		return this.locales;
	}
	public synchronized List<Variable> getAtributos(){
		return this.atributos;
	}
	public synchronized List<String> getValoresDelDump(){
		return this.valoresDelDump;
	}
	public synchronized String getClase() {
		return clase;
	}
	public synchronized String getMetodo() {
		return metodo;
	}

	public synchronized int getLinea() {
		return linea;
	}
}
