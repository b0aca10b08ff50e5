/*
 * Carries the inputs for one processing run: a copy of the parameter set, a black-and-white flag,
 * source size, crop origin, border, process id and custom parameters.
 */
package de.pelmelia.digitalLith;

import java.awt.Dimension;
import java.awt.Point;

public class ProcessData {
    
    public final ParameterSet params;
    public final boolean blackAndWhite;
    public Dimension sourceDim;
    public final Point cropSource;
    public final int border;
    public final int processId;
    public final double[] customParameters;
    
    public ProcessData(ParameterSet params,
            boolean blackAndWhite,
            Dimension sourceDim,
            Point cropSource,
            int border) {
        // The short form uses process id 0 and an empty custom-parameter array.
        this(params, blackAndWhite,sourceDim, cropSource, border, 0, new double[0]);
    }
    
    public ProcessData(ParameterSet params, 
            boolean blackAndWhite,
            Dimension sourceDim,
            Point cropSource,
            int border,
            int processId,
            double[] customParameters) {
        this.border = border;
        // Only params is copied; the other objects are stored as passed, so the caller's later
        // changes to them show up here.
        this.params = params.copy();
        this.blackAndWhite = blackAndWhite;
        this.sourceDim = sourceDim;
        this.cropSource = cropSource;
        this.processId = processId;
        this.customParameters = customParameters;
    }
    
}
