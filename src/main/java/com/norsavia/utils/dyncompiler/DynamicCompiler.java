package com.norsavia.utils.dyncompiler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles Java source held in strings and loads the result through a class loader of its own.
 * Precompiled class bytes live in a shared map until the shared loader defines them; each other
 * compile has a map and a loader of its own.
 */
public class DynamicCompiler {

    private final JavaCompiler compiler;
    private final InMemoryClassLoader classLoader;
    private final Map<String, byte[]> compiledClasses;

    /**
     * Replaced wholesale by reset(). Classes already loaded through an earlier instance stay tied
     * to that instance's loader.
     */
    static DynamicCompiler singleton;

    private DynamicCompiler() {
        this(Thread.currentThread().getContextClassLoader());
    }
    /**
     * Constructor for DynamicCompiler which takes in a ClassLoader to be used as the parent class loader.
     *
     * @param parentClassLoader The parent class loader.
     */
    public DynamicCompiler(ClassLoader parentClassLoader) {
        // Returns null when running without a JDK, so fail here rather than on the first compile.
        this.compiler = ToolProvider.getSystemJavaCompiler();
        if (this.compiler == null) {
            throw new IllegalStateException("No Java compiler available. Ensure you're running with a JDK (not JRE).");
        }
        this.compiledClasses = new ConcurrentHashMap<>();

        // Fall back to the thread's context ClassLoader when no parent is given
        ClassLoader parent = parentClassLoader != null ? parentClassLoader : Thread.currentThread().getContextClassLoader();
        this.classLoader = new InMemoryClassLoader(compiledClasses, parent);
    }

    /**
     * A source identical to one a successful precompile pass recorded skips javac and goes
     * straight to the loader. Any other text, or a null source, is compiled on its own.
     */
    private Class<?> compileToClass(String className, String sourceCode) throws DynamicCompilerException, ClassNotFoundException {
        if (sourceCode != null && sourceCode.equals(precompiledSources.get(className))) {
            return classLoader.loadClass(className);
        }

        JavaFileObject sourceFile = new InMemorySourceFile(className, sourceCode);
        // This compile's bytes alone, for a loader of its own below.
        Map<String, byte[]> classes = new ConcurrentHashMap<>();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        boolean compiled;
        // Closed once javac is done, which releases the jar files and buffers it holds open.
        try (InMemoryFileManager fileManager = new InMemoryFileManager(
            compiler.getStandardFileManager(null, null, StandardCharsets.UTF_8),
            classes
        )) {
            JavaCompiler.CompilationTask task = compiler.getTask(
                null,
                fileManager,
                diagnostics,
                Collections.singletonList("-XDuseUnsharedTable"),
                null,
                Collections.singletonList(sourceFile)
            );
            compiled = task.call();
        } catch (IOException e) {
            throw new DynamicCompilerException("Closing the file manager failed.", e, className, e.toString());
        }

        if (!compiled) {
            String diagMsg = diagnostics.getDiagnostics().stream()
                .map(d -> {
                    // javac reports -1 for an unknown position, so a diagnostic may render as "::
                    // ERROR: msg" instead of "12:5: ERROR: msg".
                    String line = d.getLineNumber() != Diagnostic.NOPOS ? (d.getLineNumber() + "") : "";
                    String col = d.getColumnNumber() != Diagnostic.NOPOS ? (d.getColumnNumber() + "") : "";
                    return line + ":" + col + ": " + d.getKind() + ": " + d.getMessage(null);
                })
                .collect(Collectors.joining("\n"));
            throw new DynamicCompilerException(
                    "Compilation failed.",
                    null,
                    className,
                    diagMsg
            );
        }

        // The shared loader defines a name only once and would go on answering with the first
        // version, so each compile gets a loader of its own. loadClass asks the parent loader
        // first, so a name the parent can already resolve yields the parent's class, not the new
        // bytes.
        return new InMemoryClassLoader(classes, classLoader.getParent()).loadClass(className);
    }


    private static synchronized DynamicCompiler getDynamicCompiler() {
        if (singleton != null) {
            return singleton;
        }
        singleton = new DynamicCompiler();
        return singleton;
    }


    /**
     * Reset the DynamicCompiler singleton to clear caches and class loaders.
     */
    public static synchronized void reset() {
        // Drops the precompiled-source records, pending bytes and loader along with the old
        // instance.
        singleton = new DynamicCompiler();
    }

    public static Class<?> compile(String fullName, String sourceCode) throws DynamicCompilerException, ClassNotFoundException {
        return getDynamicCompiler().compileToClass(fullName,sourceCode);
    }

    /**
     * Precompiles all provided classes in a single javac invocation.
     * Sources that fail compilation are dropped and the remaining set is retried so a single bad
     * source doesn't take down the rest. Retries are bounded by the input size — each failing pass
     * removes at least one entry — so a fully-broken set terminates in O(n) javac runs.
     *
     * @param sources Map of fully-qualified class names to their source code
     * @return Number of classes actually precompiled
     */
    public static int precompile(Map<String, String> sources) {
        return getDynamicCompiler().precompileAll(sources);
    }

    // Remembers which sources were successfully precompiled, mapped to their source text, so that
    // a later compileToClass call with the exact same source can bypass javac entirely.
    private final Map<String, String> precompiledSources = new ConcurrentHashMap<>();

    private int precompileAll(Map<String, String> sources) {
        // Maps each source URI back to its class name, so error diagnostics can be tied to an
        // entry of remaining.
        Map<URI, String> classNames = new HashMap<>();
        Map<String, JavaFileObject> remaining = new HashMap<>();
        for (Map.Entry<String, String> source : sources.entrySet()) {
            try {
                JavaFileObject file = new InMemorySourceFile(source.getKey(), source.getValue());
                classNames.put(file.toUri(), source.getKey());
                remaining.put(source.getKey(), file);
            } catch (RuntimeException ignored) {
                // skip sources whose class name cannot form a valid URI
            }
        }
        try (StandardJavaFileManager standardFileManager = compiler.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            while (!remaining.isEmpty()) {
                // Fresh per pass: bytes from a failing pass are discarded, and only a fully
                // successful pass reaches compiledClasses.
                Map<String, byte[]> runClasses = new ConcurrentHashMap<>();
                DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
                JavaCompiler.CompilationTask task = compiler.getTask(
                    null,
                    new InMemoryFileManager(standardFileManager, runClasses),
                    diagnostics,
                    Collections.singletonList("-XDuseUnsharedTable"),
                    null,
                    new ArrayList<>(remaining.values())
                );

                if (task.call()) {
                    compiledClasses.putAll(runClasses);
                    for (String className : remaining.keySet()) {
                        precompiledSources.put(className, sources.get(className));
                    }
                    // Counts source entries, not generated classes. Nested classes add bytes
                    // without adding to this count.
                    return remaining.size();
                }

                // Drop the sources that produced error diagnostics and retry with the rest. Each pass
                // shrinks the set, so the loop is bounded by the input size.
                boolean removed = false;
                for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
                    if (diagnostic.getKind() == Diagnostic.Kind.ERROR && diagnostic.getSource() != null) {
                        String className = classNames.get(diagnostic.getSource().toUri());
                        if (className != null && remaining.remove(className) != null) {
                            removed = true;
                        }
                    }
                }
                // Errors with no attributable source, such as option errors, would repeat every
                // pass, so give up.
                if (!removed) {
                    return 0;
                }
            }
        } catch (Exception ignored) {
            // fall back to per-file compilation in compileToClass
        }
        // Also reached when any exception escapes, including one from closing the file manager
        // after a successful pass has already stored its bytes.
        return 0;
    }

    private static class InMemorySourceFile extends SimpleJavaFileObject {
        private final String content;

        InMemorySourceFile(String className, String content) {
            super(
                URI.create("string:///" + className.replace('.', '/') + Kind.SOURCE.extension),
                Kind.SOURCE
            );
            this.content = content;
        }

        @Override
        public CharSequence getCharContent(boolean ignoreEncodingErrors) {
            return content;
        }
    }

    private static class InMemoryCompiledFile extends SimpleJavaFileObject {
        private final Map<String, byte[]> classMap;
        private final String className;

        InMemoryCompiledFile(String className, Map<String, byte[]> classMap) {
            // className is the binary name javac asks for, e.g. "a.B$C" for a nested class, and
            // becomes the loader's lookup key.
            super(
                URI.create("bytes:///" + className),
                Kind.CLASS
            );
            this.className = className;
            this.classMap = classMap;
        }

        @Override
        public OutputStream openOutputStream() {
            return new ByteArrayOutputStream() {
                @Override
                public void close() {
                    // Bytes only become visible to the loader when javac closes the stream.
                    classMap.put(className, toByteArray());
                }
            };
        }
    }

    private static class InMemoryFileManager extends ForwardingJavaFileManager<StandardJavaFileManager> {
        private final Map<String, byte[]> classMap;

        InMemoryFileManager(StandardJavaFileManager delegate, Map<String, byte[]> classMap) {
            super(delegate);
            this.classMap = classMap;
        }

        @Override
        public JavaFileObject getJavaFileForOutput(JavaFileManager.Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
            // Every output, whatever its location or kind, is captured in memory.
            return new InMemoryCompiledFile(className, classMap);
        }
    }

    private static class InMemoryClassLoader extends ClassLoader {
        private final Map<String, byte[]> classMap;

        InMemoryClassLoader(Map<String, byte[]> classMap, ClassLoader parent) {
            super(parent);
            this.classMap = classMap;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            // Only reached after the parent loader fails to find the name.
            final byte[] bytes = classMap.get(name);
            if (bytes != null) {
                // Release the compiled bytes once the class has been defined.
                Class<?> cls = defineClass(name, bytes, 0, bytes.length);
                // Later loads of the same name are answered from the loader's cache of defined
                // classes, not from this map.
                classMap.remove(name);
                return cls;
            }
            return super.findClass(name);
        }
    }
}
