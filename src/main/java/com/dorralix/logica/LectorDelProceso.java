/*
 * Reads a child process's output stream on a low-priority daemon thread and routes it to the
 * debugger view, the run view or both. Each chunk is appended to contenido. With a depurador, the
 * text waits there until CargadorDeDepuracion sees a complete jdb response, which is then parsed,
 * shown and cleared. With an ejecutador, the buffer is passed on and cleared on every chunk.
 * Updates for SWT widgets go through the display's syncExec, so the reader blocks until the view
 * is updated.
 */
package com.dorralix.logica;

import com.dorralix.logica.api.IPizarrable;
import com.patrones.gof.mediador.IMediador;
import com.patrones.gof.observador.IObservable;
import com.patrones.gof.observador.IObservador;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Widget;





public class LectorDelProceso implements IObservable{

	private InputStream streamDeSalida;
	private Reader lectorDeSalida;
    private StringBuffer	contenido;

    private IMediador directorDeArtefactos;
    private IPizarrable depurador;
    private IPizarrable ejecutador;
    private CargadorDeDepuracion cargadorDeDepuracion;

    private Thread hilo;
    private static final int TAMAÑO_DEL_BUFFER = 8192;
    private boolean matado = false;
    private boolean terminado =false;

    /**
     * Time of the last pause; leer sleeps 1 ms at most about once per second of reading.
     */
    private long ultimoReceso;

    /**
     * Assigned only in empezarMonitoreo, which creates a fresh list, and appended to by both
     * reading modes.
     */
    List<String> salidaDelPrograma;
    public LectorDelProceso(InputStream stream, int tipoDeStreamDeSalida, IPizarrable depurador, IPizarrable ejecutador, IMediador directorDeArtefactos) {
        this.depurador = depurador;
        this.ejecutador = ejecutador;
        this.directorDeArtefactos = directorDeArtefactos;
        streamDeSalida = new BufferedInputStream(stream, TAMAÑO_DEL_BUFFER);
        // One decoder for the whole stream, so a character split between two reads stays whole.
        lectorDeSalida = new InputStreamReader(streamDeSalida);
        contenido = new StringBuffer();
        this.tipoDeStreamDeSalida = tipoDeStreamDeSalida;
        cargadorDeDepuracion = new CargadorDeDepuracion(contenido);
    }

    /**
     * Only detaches and waits up to a second for the reader thread. The loop itself ends through
     * matar, end of stream or a read error.
     */
    protected void cerrar(){
        if (hilo!=null){
            Thread thread = hilo;
            hilo = null;
            try {
                thread.join(1000);
            } catch (InterruptedException e) {}
        }
    }

    public List<String> getSalidaDelProgrma(){
    	return salidaDelPrograma;
    }

    public boolean isErrorEnLaLineaActual(){
    	return cargadorDeDepuracion.errorEnLaLineaActual;
    }

    private void cargarDepuracion(boolean dump){
	    	// Each complete response gets a new parser over the same buffer. The buffer is then
	    	// cleared, so the next response is parsed on its own. The error flag is carried over.
	    	boolean error = cargadorDeDepuracion.errorEnLaLineaActual;
	    	cargadorDeDepuracion = new CargadorDeDepuracion(contenido);
	    	cargadorDeDepuracion.errorEnLaLineaActual = error;
	    	cargadorDeDepuracion.dump = dump;
	    	cargadorDeDepuracion.seTermino = terminado;
	    	cargadorDeDepuracion.seleccionarElTexto();
	    	depurador.setTextoDeDepuracion(cargadorDeDepuracion, tipoDeStreamDeSalida);
	    	// Reset because the next finalizoElComandoMonitor call on this same parser leaves dump
	    	// unchanged when its first condition holds.
	    	cargadorDeDepuracion.dump = false;
	        ((IObservable)directorDeArtefactos).notificar(depurador.getPizarra());
	    	flushContenido();
    }

    /**
     * Called for every chunk. Nothing is parsed until the buffered text forms a complete response,
     * and the dump flag set by that check picks the parse mode.
     */
    private void leerConDepurador(){
        if (cargadorDeDepuracion.finalizoElComandoMonitor()){
        	cargadorDeDepuracion.establecerLaSalidaDelProgramaEnModoDepurador(salidaDelPrograma);

        	if (depurador.getPizarra() instanceof Widget){
        		((Widget)depurador.getPizarra()).getDisplay().syncExec(new Runnable(){
        			public void run(){
        				cargarDepuracion(cargadorDeDepuracion.dump);
        			}
        		});
        	}else{
        		cargarDepuracion(cargadorDeDepuracion.dump);
        	}
      }
    }

    /**
     * The run view receives the whole accumulated output list, then the raw text of this chunk.
     * The buffer is then cleared, so each call sees only new text.
     */
    private void cargarEjecucion(){
		ejecutador.setTextoDeEjecucion(salidaDelPrograma, tipoDeStreamDeSalida);
		ejecutador.setTextoDeEjecucion(contenido.toString(), tipoDeStreamDeSalida);
		flushContenido();
    }
    private void establecerLaSalidaDelProgramaEnModoEjecutador(){
		String cad = contenido.toString();
			salidaDelPrograma.add(cad);
	}
    /**
     * Every chunk is also added to salidaDelPrograma, so the list holds the full run output.
     */
    private void leerConEjecutador(){
    	establecerLaSalidaDelProgramaEnModoEjecutador();
    	if (ejecutador.getPizarra() instanceof Widget){
    		((Widget)ejecutador.getPizarra()).getDisplay().syncExec(new Runnable(){
    			public void run(){
    				cargarEjecucion();
    			}
    		});
    	}else{
    		cargarEjecucion();
    	}
    }

    /**
     * Runs on the reader thread and reads chunks of up to 8192 characters. Observers are notified
     * with this reader before any read that may block.
     */
    public void leer(){
    	ultimoReceso = System.currentTimeMillis();
    	long tiempoActual = ultimoReceso;
    	int longitudLeida = 0;
    		// Stops at end of stream (-1), on matar, or on IOException.
    		while (longitudLeida >= 0) {
    			char[] buffer = new char[TAMAÑO_DEL_BUFFER];
    			if (matado) {
    				break;
    			}
    			try {
	    			String texto = null;
	    				if (!lectorDeSalida.ready()){
	    					notificar(this);
	    				}			    		
	    			longitudLeida = lectorDeSalida.read(buffer);
        			if (longitudLeida > 0) {
        				// Decoded with the platform default charset.
        				texto = new String(buffer, 0, longitudLeida);
        				synchronized (this) {
        					contenido.append(texto);
        				}
        				if (depurador!=null){
	        				leerConDepurador();
        				}
	        			if (ejecutador!=null){
	        				leerConEjecutador();
	        			}
        			}
    			} catch (IOException ioe) {
    				break;
    			}
    			// Once more than a second has passed since the last pause, sleeps 1 ms and
    			// restarts the interval.
    			if ((tiempoActual = System.currentTimeMillis()) - ultimoReceso > 1000){
                    ultimoReceso = tiempoActual;
                    try {
                    	Thread.sleep(1);
                    } catch (InterruptedException e) {
					}
				}
    		}
    		// Set before the final update so the view sees seTermino true; isTerminado reports it
    		// to other threads.
    		terminado = true;
    		try { 
    			streamDeSalida.close();
    			System.out.println("se cerro el lector");
    			if (depurador!=null){
    				// Gives the depurador one last update with seTermino set, on the display
    				// thread as in leerConDepurador.
    				cargadorDeDepuracion.seTermino = terminado;
    				Runnable actualizacion = () -> depurador.setTextoDeDepuracion(cargadorDeDepuracion, tipoDeStreamDeSalida);
    				if (depurador.getPizarra() instanceof Widget){
    					((Widget)depurador.getPizarra()).getDisplay().syncExec(actualizacion);
    				}else{
    					actualizacion.run();
    				}
        		}
    		} catch (IOException e) {}
    }
    
    public boolean isTerminado() {
        return terminado;
    }
	protected void matar(){
		matado = true;
	}

    /**
     * Clears the error flag and starts a fresh output list on every call, but starts the reader
     * thread only once.
     */
    protected void empezarMonitoreo(){
    	cargadorDeDepuracion.errorEnLaLineaActual = false;
    	salidaDelPrograma = new ArrayList<String>();
    	if (hilo==null){
            hilo = new Thread(
            	    ()->{leer();}
			);
            hilo.setDaemon(true);
            hilo.setPriority(Thread.MIN_PRIORITY);
            hilo.start();
    	}
    }


    public StringBuffer getContenido() {
		return contenido;
	}
	/**
	 * Synchronized on this reader, like the append in leer, so clearing and appending do not
	 * interleave.
	 */
	public synchronized void flushContenido() {
		contenido.setLength(0);
	}
	
	public synchronized List<Variable> getArgumentos(){
		return cargadorDeDepuracion.getArgumentos();
	}
	public synchronized List<Variable> getLocales(){
		return cargadorDeDepuracion.getLocales();
	}
	public synchronized List<Variable> getAtributos(){
		return cargadorDeDepuracion.getAtributos();
	}
	public synchronized List<String> getValoresDelDump(){
		return cargadorDeDepuracion.getValoresDelDump();
	}
	/**
	 * Tag passed unchanged with every update to the views; it is set from the constructor and
	 * defaults to INPUT.
	 */
	public static final int INPUT = 0;
	public static final int ERROR = 1;
	int tipoDeStreamDeSalida = INPUT;
	
	List<IObservador> observadores = new ArrayList<IObservador>();
	public void atar(IObservador observador) {
		observadores.add(observador);
	}

	public void desatar(IObservador observador) {
		observadores.remove(observador);
	}

	/**
	 * When called from leer, it runs on the reader thread and calls each observer in the order it
	 * was attached.
	 */
	public void notificar(Object obj) {
		Iterator<IObservador> i = observadores.iterator();
		while (i.hasNext()){
			i.next().actualizar(obj);
		}
	
	}
}
