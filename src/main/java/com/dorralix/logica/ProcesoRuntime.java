package com.dorralix.logica;

import com.dorralix.logica.api.IPizarrable;
import com.patrones.gof.mediador.IMediador;

public class ProcesoRuntime {
	

	    private static final int MAXIMA_ESPERA_PARA_INTENTO_DE_MUERTE = 10;
	    private static final int TIEMPO_DE_ESPERA_PARA_MUERTE_DE_HILO = 500;
	   
	    
		private Process proceso;
	    private int valorDeSalida;
	    private MonitorDelProceso monitor;
	    private ProxyDeStreams proxyDeStreams;
	    private boolean terminado;
	    IMediador directorDeArtefactos;
	    
	    IPizarrable depurador;
	    IPizarrable ejecutador;
	    

	    /**
	     * Constructor de la clase ProcesoRuntime
	     * @param proceso El proceso ejecutado.
	     * @param depurador La pizarra del depurador.
	     * @param ejecutador La pizarra del ejecutador.
	     * @param directorDeArtefactos El mediador de los artefactos.
	     */
	    public ProcesoRuntime(Process proceso, final IPizarrable depurador, final IPizarrable ejecutador, final IMediador directorDeArtefactos)
	    {
	        this.proceso = proceso;
	        this.depurador = depurador;
	        this.ejecutador = ejecutador;
	        this.directorDeArtefactos = directorDeArtefactos;
	        // Starts as ended and is cleared below if exitValue throws, which it does only while
	        // the process is still running.
	        terminado = true;
	        try{
	           proceso.exitValue();
	        }
	        catch(IllegalThreadStateException e){
	           terminado = false;
	        }
	        // The proxy is built before the monitor starts, so terminacion finds it when the
	        // process exits.
	        proxyDeStreams = crearStreamsProxy();
	        monitor = new MonitorDelProceso(this);
	        monitor.start();
	    }

	    /**
	     * Método que obtiene el proceso ejecutado.
	     * @return El proceso ejecutado.
	     */
	    protected	Process getProceso()
	    {
	        return proceso;
	    }

	    /**
	     * Método que indica si el proceso termino
	     * @return true si termino el proceso, false si no.
	     */
	    public boolean isTerminado()
	    {
	        return terminado;
	    }

	    /**
	     * Método que termina el proceso.
	     */
	    public	void	terminar()
	    {
	       if(isTerminado()){
	           return;
	       }
	        if(proxyDeStreams != null){
	           proxyDeStreams.matar();
	        }
	        Process proceso = getProceso();
	        if(proceso != null){
	           proceso.destroy();
	        }
	        // Polls up to 10 times, 500 ms apart, for about 5 seconds, and returns at the first
	        // exitValue that succeeds.
	        for(int intentos = 0; intentos < MAXIMA_ESPERA_PARA_INTENTO_DE_MUERTE;
	        intentos++)
	        {
	           try{
	              // Reread on every pass, because the monitor thread may already have set it to
	              // null through terminacion.
	              proceso = getProceso();
	              if(proceso != null){
	                 valorDeSalida = proceso.exitValue();
	              }
	              return;
	           }
	           catch(IllegalThreadStateException itse) {
	              try
	              {
	                 Thread.sleep(TIEMPO_DE_ESPERA_PARA_MUERTE_DE_HILO);
	              }
	              catch(InterruptedException ie) { }
	           }
	        }
	        // Reached only when the process still had not exited after all retries.
	        if(monitor	!=	null){
	           monitor.matarHilo();
	           monitor	=	null;
	        }
	    }

	    /**
	     * Método de terminación la cual cierra los Streams.
	     */
	    protected void terminacion()
	    {
	        // Runs on the monitor thread once waitFor returns or is interrupted.
	        if(proxyDeStreams != null)
	        {
	            proxyDeStreams.cerrar();
	        }
	        terminado = true;
	        try
	        {
	            valorDeSalida	=	proceso.exitValue();
	        }
	        catch(IllegalThreadStateException itse) { }
	        // From here on getProceso returns null, which is why terminar checks for null.
	        proceso = null;
	    }

	    public	ProxyDeStreams getStreamsProxy()
	    {
	        return proxyDeStreams;
	    }

	    /**
	     * Clase que es el observador de un proceso
	     */

	class MonitorDelProceso extends Thread
	{
		/**
	     * Método constructor de la clase MonitorDelProceso
	     * @param procesoRuntime El ProcesoRuntime cuyo proceso se observa
	     */
	    public MonitorDelProceso(ProcesoRuntime procesoRuntime)
	    {
	        // Daemon, so a blocked waitFor never keeps the JVM alive.
	        setDaemon(true);
	        this.procesoRuntime = procesoRuntime;
	        proceso = procesoRuntime.getProceso();
	    }

	    public void run()
	    {
	       // Shares hiloLock with matarHilo: a kill requested before this point sets salida and
	       // the thread returns without waiting.
	       synchronized(hiloLock)
	       {
	           if(salida)
	           {
	               return;
	           }
	           hilo = Thread.currentThread();
	       }
	       while (proceso != null)
	       {
	           try
	           {
	               proceso.waitFor();
	           }
	           catch (InterruptedException ie)
	           {
	               // Clears the interrupt flag; the finally block still ends monitoring, so an
	               // interrupt counts as termination.
	               Thread.interrupted();
	           }
	           finally
	           {
	               // Nulling here makes the loop run exactly once.
	               proceso = null;
	               procesoRuntime.terminacion();
	           }
	       }
	       hilo = null;
	    }

	    protected void matarHilo()
	    {
	        synchronized(hiloLock)
	        {
	            if(hilo == null){
	               salida = true;
	            }
	            else{
	               hilo.interrupt();
	            }
	        }
	    }
	    
	    protected boolean salida;
	    protected Process proceso;
	    protected ProcesoRuntime procesoRuntime;
	    protected Thread hilo;
	    private final Object hiloLock	=	new Object();
	}

	/**
	 * Método que permite crea un nuevo proxy de los streams
	 * @return ProxyDeStreams
	 */
	protected ProxyDeStreams crearStreamsProxy()
	    {
	        return new ProxyDeStreams(getProceso(), depurador, ejecutador, directorDeArtefactos);
	    }
	
	    /**
	     * Método que obtiene el valor de salida.
	     * @return el valor de salida.
	     */
	    public int getExitValue()
	    {
	        if (isTerminado())
	        {
	            return valorDeSalida;
	        }
	        else
	        {
	            // -1 while the process is still running.
	            return -1;
	        }
	    }

}
