package com.dorralix.logica;

import com.dorralix.logica.api.IPizarrable;
import com.patrones.gof.mediador.IMediador;

import java.io.IOException;

public class ProxyDeStreams{

		public ProxyDeStreams(Process proceso, final IPizarrable depurador, final IPizarrable ejecutador, final IMediador directorDeArtefactos)
	    {
	        // With no process, none of the readers or the writer are created.
	        if(proceso	==	null) return;
	        // Standard output gets tag 0 and the error stream gets tag 1.
	        monitorDelLector	=	new LectorDelProceso(proceso.getInputStream(), LectorDelProceso.INPUT, depurador, ejecutador, directorDeArtefactos);
	        monitorDelError	=	new LectorDelProceso(proceso.getErrorStream(), LectorDelProceso.ERROR, depurador, ejecutador, directorDeArtefactos);
	        monitorDelEscritor	=	new EscritorDelProceso(proceso.getOutputStream());
	        monitorDelLector.empezarMonitoreo();
	        monitorDelError.empezarMonitoreo();
	        monitorDelEscritor.empezarMonitoreo();
	    }

	    /**
	     * Método que cierra.
	     */
	    public void cerrar()
	    {
	        // The cerrado flag makes repeated calls do nothing. With no process there is nothing to
	        // close.
	        if(!cerrado)
	        {
	        	cerrado = true;
	        	if(monitorDelEscritor == null) return;
	            monitorDelLector.cerrar();
	            monitorDelError.cerrar();
	            monitorDelEscritor.cerrar();
	        }
	    }

	    /**
	     * Stops only the two readers and leaves the writer alone. Because it sets cerrado, a later
	     * cerrar does nothing.
	     */
	    public void matar()
	    {
	        cerrado	=	true;
	        if(monitorDelLector == null) return;
	        monitorDelLector.matar();
	        monitorDelError.matar();
	    }

	    /**
	     * Método que obtiene el monitor del error.
	     * @return El error de lector del proceso
	     */
	    public LectorDelProceso getMonitorDelError()
	    {
	        return monitorDelError;
	    }

	    /**
	     * Método que obtiene el monitor del lector.
	     * @return El lector de lector del proceso.
	     */
	    public LectorDelProceso getMonitorDelLector()
	    {
	        return monitorDelLector;
	    }

	    /**
	     * Método que escribe el mensaje de entrada.
	     * @param entrada El mensaje de entrada
	     * @exception IOException Excepción de io.
	     */
	    public void escribir(String entrada) throws IOException
	    {
	        // Once closed, the given text is never written, and "exit\n" is sent in its place. With no
	        // process nothing is written.
	        if(monitorDelEscritor == null) return;
	        if(!cerrado)
	        {
	            monitorDelEscritor.escribir(entrada);
	        }
	        else
	        {
	            monitorDelEscritor.escribir("exit\n");
	        }
	    }

	    /**
	     * Método que obtiene el monitor del escritor.
	     * @return EscritorDelProceso
	     */
	    public EscritorDelProceso getMonitorDelEscritor()
	    {
	        return	monitorDelEscritor;
	    }

	    /**
	     * Método que indica si está cerrado
	     * @return true si está cerrado, false sino.
	     */
	    public boolean isCerrado()
	    {
	        return cerrado;
	    }

	    private LectorDelProceso	monitorDelLector;
	    private LectorDelProceso monitorDelError;
	    private EscritorDelProceso monitorDelEscritor;
	    private boolean cerrado = false;
	
}
