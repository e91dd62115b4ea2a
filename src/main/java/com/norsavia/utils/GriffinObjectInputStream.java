/*
 * Deserializes objects and lets a stream name some classes differently from the local ones. It
 * also accepts classes whose serialVersionUID differs from the local class. ObjectInputStream
 * calls readClassDescriptor for each class description it reads. That method replaces the stream's
 * descriptor with the local one when the name is listed in classesMoved or when the two UIDs
 * differ. Any other descriptor is passed through unchanged. Array types appear in their "[L...;"
 * form, because that is how the stream names them.
 */
package com.norsavia.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

public class GriffinObjectInputStream extends ObjectInputStream
{
    /**
     * Keys are class names as found in the stream and values are local class names; an element
     * class and its array type are separate entries, because lookups match the whole name.
     */
    static final HashMap<String, String> classesMoved;
    
    static
    {
        HashMap<String, String> map = new HashMap<>();
        
        map.put("[Locean.common.Data;", "[Lcom.norsavia.common.Data;");
        map.put("com.norsavia.guilib.LineType", "com.norsavia.utils.ui.LineType");
        map.put("[Lcom.norsavia.guilib.LineType;", "[Lcom.norsavia.utils.ui.LineType;");
        map.put("com.norsavia.guilib.ChartPointType", "com.norsavia.utils.ui.ChartPointType");
        map.put("[Lcom.norsavia.guilib.ChartPointType;", "[Lcom.norsavia.utils.ui.ChartPointType;");
        map.put("[Lcom.norsavia.components.datasieve.ClusterInfo;", "[Lcom.norsavia.models.cluster.ClusterInfo;");
        map.put("com.norsavia.components.datasieve.VariableBreakpoints", "com.norsavia.models.cluster.VariableBreakpoints");
        map.put("[Lcom.norsavia.components.datasieve.VariableBreakpoints;", "[Lcom.norsavia.models.cluster.VariableBreakpoints;");
        map.put("[Lcom.norsavia.models.genetictrainer.runtime.GeneticTrainerResultSet;", "[Lcom.norsavia.models.genetictrainer.GeneticTrainerResultSet;");
        
        classesMoved = map;
    }
    public GriffinObjectInputStream(InputStream in) throws IOException
    {
        super(in);
    }
    
    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

        if (classesMoved.containsKey(resultClassDescriptor.getName()))
        {
            // A mapped name whose target class cannot be loaded throws ClassNotFoundException
            // here, unlike unmapped names, which are caught below.
            Class localClass = Class.forName(classesMoved.get(resultClassDescriptor.getName()));
            return ObjectStreamClass.lookup(localClass);
        }

        try
        {
            Class localClass = Class.forName(resultClassDescriptor.getName());
            ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);

            if (localClassDescriptor != null)
            { // only if class implements serializable
                final long localSUID = localClassDescriptor.getSerialVersionUID();
                final long streamSUID = resultClassDescriptor.getSerialVersionUID();
                if (streamSUID != localSUID) { // check for serialVersionUID mismatch.

                    System.err.println("Overriding serialized class version mismatch for class " + resultClassDescriptor.getName() + ": local version = " + localSUID + " stream version = " + streamSUID);
                    // Returning the local descriptor makes the later UID comparison in
                    // ObjectInputStream match, so the stream is read as the local class.
                    resultClassDescriptor = localClassDescriptor;
                }
            }
            return resultClassDescriptor;
        }
        catch (ClassNotFoundException e)
        {
            System.err.println("No local class for " + resultClassDescriptor.getName());
            // An unknown class is passed through unchanged, and resolveClass decides later what
            // happens to it.
            return resultClassDescriptor;
        } 
    }
}
