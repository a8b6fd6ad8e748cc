package com.jalrorel.game.petxonix;

/**
 * Carries no message or cause. Callers can tell failures apart only by type.
 */
public final class ResourceException extends Exception
{
}
