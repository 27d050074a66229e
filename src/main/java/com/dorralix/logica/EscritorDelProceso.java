/*
 * Feeds text commands to a process's input stream from one daemon thread. escribir(String) queues
 * a command and wakes the thread. The thread, started once by empezarMonitoreo, drains the queue
 * in order, writing and flushing each command, then waits on lock. cerrar marks the stream closed,
 * closes it, interrupts the wait and clears hilo, which ends the loop.
 */
package com.dorralix.logica;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EscritorDelProceso {

    private OutputStream streamDeEntrada;

    private List<String> colaDeComandos;
    
    private Thread hilo;

    private Object lock;
    
    private boolean cerrado = false;

    public EscritorDelProceso(OutputStream streamDeEntrada){
        this.streamDeEntrada = streamDeEntrada;
        // Commands are added by the callers' threads and removed by the writer thread.
        colaDeComandos = Collections.synchronizedList(new ArrayList<String>());
        lock = new Object();
    }

    public void escribir(String text) {
        synchronized(lock) {
            colaDeComandos.add(text);
            lock.notifyAll();
        }
    }
    
    public void empezarMonitoreo(){
    	if (hilo==null){
            hilo = new Thread(new Runnable(){
            	public void run(){
            		escribir();
            	}
            });
            hilo.setDaemon(true);
            hilo.start();
    	}
    }

    protected void escribir(){
    	// Loops until cerrar clears hilo; the final close is then skipped because cerrar has
    	// already closed the stream.
    	while (hilo !=null)
    		escribirSiguiente();
    	if (!cerrado){
			try {
				streamDeEntrada.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }

    protected void escribirSiguiente() {
    	// A write error is printed and the loop goes on with the next command. Once cerrado is
    	// set, the drain stops even with commands left.
    	while (!colaDeComandos.isEmpty() && !cerrado){
            String texto = colaDeComandos.get(0);
            colaDeComandos.remove(0);
				try {
					streamDeEntrada.write(texto.getBytes());
					streamDeEntrada.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
    	}
    	
    	try {
            synchronized(lock) {
                // A command queued since the drain would otherwise wait for the next escribir.
                if (colaDeComandos.isEmpty() || cerrado)
                    lock.wait();
            }
		} catch (InterruptedException e1) {
		}
    }
    
    public void cerrar() {
    	if (hilo != null) {
			cerrarStreamDeEntrada();
			hilo.interrupt();
			hilo = null;
		}
	}

	public void cerrarStreamDeEntrada() {
		if (!cerrado) {
			cerrado = true;
			try {
				streamDeEntrada.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
