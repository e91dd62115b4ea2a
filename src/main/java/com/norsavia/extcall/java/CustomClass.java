package com.norsavia.extcall.java;

import com.norsavia.utils.GriffinLogger;
import com.norsavia.utils.Randomizer;
import com.norsavia.utils.dyncompiler.DynamicCompiler;
import com.norsavia.utils.dyncompiler.DynamicCompilerException;

import java.io.Serializable;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * A custom class is a class that consists of user-defined Java functions that can be
 * used as Griffin Functions.
 */
public class CustomClass implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public static final String CUSTOM_GENERATED_PACKAGE = "com.norsavia.extcall.java.custom";
    
    /**
     * Constructs a custom class and auto-assigns a name for the class.
     */
    public CustomClass()
    {
        // The suffix is in the range 0 to 999999, giving names like JavaCustomClass482913. The
        // name is final and serialized, so it survives a save and reload.
        long suffix =  (long) (Randomizer.getInstance().nextDouble() * 1e6);
        this.name = "JavaCustomClass" + suffix;
    }
    
    /**
     * Used as the generated class name and constructor name, so it must be a valid Java
     * identifier. The fixed prefix ensures that.
     */
    private final String name;
    public String getName() {
        return name;
    }
    
    /**
     * Returns the full (package-qualified) name of this class.
     * @return The full name of this class.
     */
    public String getFullClassName()
    {
        return CUSTOM_GENERATED_PACKAGE + "." + name;
    }
    
    private JavaMethod[] methods= new JavaMethod[0];
    
    public JavaMethod[] getMethods() {
        return methods;
    }

    /**
     * Bypasses the uniqueness check that addMethod enforces.
     */
    public void setMethods(JavaMethod[] methods) {
        this.methods = methods;
    }
    
    /**
     * Adds the specified method to this custom class, enforcing the rule
     * that method names must be unique for a given custom class.
     * @param method The method to add to this custom class.
     * @throws Exception Thrown if the specified method's name is already
     * being used for a different method in this custom class.
     */
    public void addMethod(JavaMethod method) throws Exception
    {
        // Names are compared exactly, including case. getMethod(String) and callMethod take the
        // first match, and handles are cached by name, so duplicates would make the later methods
        // unreachable.
        for(JavaMethod meth : methods)
            if(meth.getName().equals(method.getName()))
                throw new Exception("Function name \"" + method.getName() + "\" already in use. Use a different name.");
        
        // Builds a new array, so arrays returned earlier by getMethods stay unchanged.
        JavaMethod[] newMethods = new JavaMethod[methods.length + 1];
        System.arraycopy(methods, 0, newMethods, 0, methods.length);
        newMethods[methods.length] = method;
        
        methods = newMethods;
    }
    
    /**
     * Returns the method with the specified name, or null, if the class does 
     * not contain the specified method.
     * @param name The name of the method to find.
     * @return The method with the specified name, or null, if the class does 
     * not contain the specified method.
     */
    public JavaMethod getMethod(String name)
    {
        for(JavaMethod meth : methods)
            if(meth.getName().equals(name))
                return meth;
        
        return null;
    }
    
    /**
     * Returns the method with the specified index, or throws an 
     * ArrayIndexOutOfBoundsException if the index is invalid.
     * @param index The index of the method to return.
     * @return The method with the specified index.
     */
    public JavaMethod getMethod(int index)
    {
        return methods[index];
    }
    
    /**
     * Removes methods at the specified indices. This is used to remove multiple
     * selected indices from a JavaMethod list.
     * @param selIndices The indices of methods to remove.
     */
    void removeMethods(int[] selIndices) {
        // Sorts the caller's array in place. Removal then runs from the highest index down, so
        // earlier removals never shift indices still pending. For example, for {3,1} it removes 3
        // and then 1.
        Arrays.sort(selIndices);
        ArrayList<JavaMethod> list = new ArrayList<>(Arrays.asList(methods));
        
        for(int i = selIndices.length - 1; i >= 0 ; i--)
            list.remove(selIndices[i]);
        
        methods = list.toArray(new JavaMethod[list.size()]);
    }
    
    /**
     * Neither field is serialized. After loading, both are null and are rebuilt on first use. Once
     * set, the instance is reused, so it reflects the methods present when it was first created.
     */
    private transient Object instance;
    private transient HashMap<String, MethodHandle> methodHandles;
    
    /**
     * Returns an instance of this class, compiling and instantiating it the
     * first time it is requested.
     * @return An instance of this class, or the string "ERROR" if it could not be created.
     */
    public synchronized Object getInstance()
    {
        // Synchronized, so concurrent callers compile the class at most once.
        if(instance == null)
        {
            try
            {
                Class<?> compiledClass = CustomClass.compileToClass(this);
                // Requires the public no-argument constructor that toSourceCode emits.
                instance = compiledClass.newInstance();
            }
            catch(DynamicCompilerException diagEx)
            {
                // The string marks a failure and is cached, so later calls do not retry the
                // compilation. Callers detect it with instanceof String.
                instance = "ERROR";               
                GriffinLogger.error("Error in compiling custom class: " + diagEx.getDiagnostics(), diagEx);
            }
            catch(IllegalAccessException | InstantiationException | ClassNotFoundException ex)
            {
                instance = "ERROR";              
                GriffinLogger.error("Error in instantiating custom class: " + ex.getMessage(), ex);
            }
        }
            
        return instance;
    }
    
    /**
     * Calls the method with the specified name on this class, with the specified
     * arguments.
     * @param methodName The name of the method to be called.
     * @param args The arguments to be passed to the method, in object array form.
     * @return The return values of the method call, as a map of key/value pairs.
     * @throws Throwable Thrown if an error occurs in locating or executing the method.
     */
    public synchronized HashMap<String, Object> callMethod(String methodName, Object[] args) throws Throwable
    {
        Object classInstance = getInstance();
        
        // A String instance means compilation or instantiation failed.
        if(classInstance instanceof String)
            throw new Exception("Error generating custom class instance");
                    
        if(methodHandles == null)
            methodHandles = new HashMap<>();
                   
        // see if we have the method handle for the method we are looking for
        MethodHandle methodToCall = methodHandles.get(methodName);
        
        if(methodToCall == null)
        {
            // need to create and cache the method handle
            
            // first find the JavaMethod with matching name
            JavaMethod match = null;
            for(JavaMethod meth : methods)
                if(meth.getName().equals(methodName))
                {
                    match = meth;
                    break;
                }
            
            if(match == null)
                throw new Exception("Method " + methodName + " not found");
            
            MethodHandles.Lookup lookup = MethodHandles.lookup();            
            // Every generated method must have exactly the signature HashMap name(Object[]), and
            // it must be accessible from this class, or findVirtual throws.
            MethodType methodType = MethodType.methodType(HashMap.class, Object[].class);
            
            // The cached handle takes the receiver as its first argument, which is why the call
            // below passes the instance ahead of the argument array.
            methodToCall = lookup.findVirtual(classInstance.getClass(), match.getName(), methodType);
            methodToCall.bindTo(classInstance);
            // Cached by method name for as long as this object lives. Because callMethod is
            // synchronized, the map is never accessed concurrently.
            methodHandles.put(methodName, methodToCall);            
        }
        
        // finally, call the method
        return (HashMap<String,Object>) methodToCall.invoke(classInstance, args);        
    }
    
    /**
     * Generates and returns the source code representing this class' methods.
     * @return The source code representing this class' methods.
     */
    public String toSourceCode()
    {
        StringBuilder code = new StringBuilder();
        
        // The package must equal CUSTOM_GENERATED_PACKAGE, because compileToClass looks the class
        // up by getFullClassName.
        code.append("package ").append(CustomClass.CUSTOM_GENERATED_PACKAGE).append(";\n\n");
        
        // These imports are available to user method bodies. java.util also supplies the HashMap
        // return type, and org.json the JSONArray of MULTI_DIMENSIONAL_DATA parameters.
        code.append("import java.util.*;\n");
        code.append("import java.io.*;\n");
        code.append("import org.json.JSONArray;\n");
        
        code.append("public class ").append(name).append(" {\n");
        
        // empty constructor
        code.append("    public ").append(name).append("() { }\n");
        
        // methods
        for(JavaMethod meth : methods)
        {
            // Each method's code is inserted verbatim into the class body.
            code.append(meth.generateJavaCode());
        }
        
        code.append("}\n");
        
        return code.toString();
    }
    
    /**
     * Compiles the source code for the specified custom class.
     * @param customClass The custom class to be compiled.
     * @return The class object for the compiled class.
     * @throws DynamicCompilerException Thrown if the compilation fails.
     * @throws ClassNotFoundException  Thrown if the newly-created class cannot
     * be found.
     */
    public static Class<?> compileToClass(CustomClass customClass) throws DynamicCompilerException, ClassNotFoundException {
        // The name passed must match the package and class name declared in the generated source.
        return DynamicCompiler.compile(customClass.getFullClassName(), customClass.toSourceCode());
    }
    
     
    /**
     * Manual test: opens the editor dialog on a new class, then prints the generated source after
     * setVisible returns.
     */
    public static void main(String[] args)
    {  
        String funcAttr = "{ \"name\" : \"TestFunction\", \"description\" : \"Test Function\", \"call_params\" : " + 
                "[ " +
                "    { " +
                "        \"name\" : \"paramOne\", " + 
                "        \"description\" : \"Parameter One\", " + 
                "        \"value_type\" : \"Double\", " +
                "        \"use_griffin_variable\" : \"True\" " +
                "    }, " + 
                "    { " +
                "        \"name\" : \"operation\", " + 
                "        \"description\" : \"Arithmetic Operation\", " + 
                "        \"value_type\" : \"String\", " +
                "        \"enum_values\" : [\"Add\", \"Subtract\", \"Multiply\", \"Divide\"] " +
                "    }, " + 
                "    { " +
                "        \"name\" : \"paramTwo\", " + 
                "        \"description\" : \"Parameter Two\", " + 
                "        \"value_type\" : \"Double\", " +
                "        \"use_griffin_variable\" : \"True\" " +
                "    }" +
                "], \"return_params\" : " +
        "[ " +
        "    { " +
                "        \"name\" : \"result\", " +
                "        \"description\" : \"Result\", " +
                "        \"value_type\" : \"Double\" " +
                "    }" +
        "]}";
                           
        String code = "if(operation.equals(\"Add\"))\n" +
                "    result = paramOne + paramTwo;" + 
                "else if(operation.equals(\"Subtract\"))\n" +
                "    result = paramOne - paramTwo;" + 
                "else if(operation.equals(\"Multiply\"))\n" +
                "    result = paramOne * paramTwo;" + 
                "else if(operation.equals(\"Divide\"))\n" +
                "    result = paramOne / paramTwo;";                          
        
        try
        {
            JFrame frame = new JFrame();
            frame.setVisible(true);
            
            CustomClass myClass = new CustomClass();
            CustomClassEditorDialog dialog = new CustomClassEditorDialog(frame, myClass);
            
            dialog.setVisible(true);
            
            System.out.println(myClass.toSourceCode());
            frame.dispose();
        }
        catch(Throwable ex)
        {
            System.err.println(ex.getMessage());
            ex.printStackTrace(System.err);
        }
    }
    
}
