package com.patrones.gof.mediador;

/**
 * Stand-in for the IDE's mediator interface: the director that the IDE hands in. No member of it
 * is called by this library.
 */
public interface IMediador {
}
