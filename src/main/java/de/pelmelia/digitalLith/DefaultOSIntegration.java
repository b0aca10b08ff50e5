package de.pelmelia.digitalLith;

/**
 * Fallback implementation of OSIntegration for Linux and every other system that is neither
 * Windows nor macOS. These systems need no setup either, so it behaves like the Windows
 * integration, whose DejaVu Sans font is the usual default font on Linux.
 */
public class DefaultOSIntegration extends WindowsOSIntegration {
}
