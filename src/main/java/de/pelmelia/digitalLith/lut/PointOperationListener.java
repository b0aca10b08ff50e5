package de.pelmelia.digitalLith.lut;

/**
 * Listener for point operations of the point selector, e.g. selecting or creating a point.
 */
public interface PointOperationListener
{

   public void executePointOperation(PointEvent e);
}
