/*
 * English message bundle that adds nothing to what Messages defines.
 */
package de.pelmelia.digitalLith;

public class Messages_en extends Messages {
    
}
