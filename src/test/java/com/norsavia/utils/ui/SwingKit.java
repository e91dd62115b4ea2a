/*
 * Lets the Swing tests run code on the event thread from the test thread and get back its result
 * or its exception. It also finds widgets by field name, type or button text, and handles modal
 * windows. Modal windows are shown or triggered with invokeLater so the test thread stays free;
 * waitFor then polls until they appear, and answer sets a message box's value. Tests call
 * disposeAll after each case so windows do not pile up between tests.
 */
package com.norsavia.utils.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers for the Swing tests: work on the event thread, reach a form's widgets, open modal
 * windows without blocking the test thread, and answer message boxes.
 */
public class SwingKit {

    /**
     * Like Runnable, but allowed to throw checked exceptions, so steps can use reflection as well
     * as assertions.
     */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs job on the event thread and gives its result; its failures are thrown here. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Callable<T> job) throws Exception {
        // out[0] holds the result and out[1] whatever was thrown; catching Throwable keeps
        // AssertionError too, and rethrowing below gives the original failure rather than the
        // InvocationTargetException invokeAndWait would wrap it in.
        Object[] out = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                out[0] = job.call();
            } catch (Throwable t) {
                out[1] = t;
            }
        });
        if (out[1] instanceof Exception) throw (Exception) out[1];
        if (out[1] instanceof Error) throw (Error) out[1];
        return (T) out[0];
    }

    public static void run(Step step) throws Exception {
        call(() -> { step.run(); return null; });
    }

    /** A widget held in a private field of a generated form */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // Walks up the superclasses because the field may be declared in a parent; a miss at one
        // level just moves on, and the exception is thrown only when no class has the field.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Every component of type in root, root included, in depth-first order */
    public static <T extends Component> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A matching container is added before its children, which gives depth-first pre-order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) found.addAll(all(c, type));
        }
        return found;
    }

    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> p) {
        return all(root, type).stream().filter(p).findFirst().orElse(null);
    }

    /** The index-th button with this text inside root, counting from 0 */
    public static AbstractButton button(Component root, String text, int index) {
        // Gives null when fewer than index+1 buttons match; press then fails with a
        // NullPointerException on the event thread, which call rethrows.
        return all(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).skip(index).findFirst().orElse(null);
    }

    /** Presses the button with this text inside root, on the event thread */
    public static void press(Component root, String text) throws Exception {
        // doClick runs the listeners before it returns, so a listener that opens a modal window
        // would block here; use pressLater for those.
        run(() -> button(root, text, 0).doClick());
    }

    /** Presses it later, for a button whose handler opens a modal window */
    public static void pressLater(Component root, String text) {
        SwingUtilities.invokeLater(() -> button(root, text, 0).doClick());
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds, running done on the calling thread, not the
        // event thread; the 30-second @Timeout on the test classes is the outer limit.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Shows a modal window from the event thread and returns once it is on screen */
    public static void open(Window w) throws Exception {
        // setVisible on a modal window does not return until the window closes, so it is queued
        // instead of run with invokeAndWait.
        SwingUtilities.invokeLater(() -> w.setVisible(true));
        waitFor(w::isShowing);
    }

    /** Waits for a showing window holding a component of type, the window itself included, and gives it */
    public static <T extends Component> T showing(Class<T> type) throws Exception {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // found[0] is reset for every window, so a match from a window that is not showing
                // is never returned; the first showing window with a match wins.
                found[0] = w.isShowing() ? find(w, type, x -> true) : null;
                if (found[0] != null) return true;
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** Waits for a showing JOptionPane, answers it with value and returns its message */
    public static String answer(Object value) throws Exception {
        JOptionPane pane = showing(JOptionPane.class);
        // Setting the value closes the dialog that JOptionPane's show methods built around the
        // pane, as a button press would.
        run(() -> pane.setValue(value));
        waitFor(() -> !pane.isShowing());
        return String.valueOf(pane.getMessage());
    }

    /** Disposes every window but registered GFrames, whose closing may end the VM */
    public static void disposeAll() throws Exception {
        run(() -> {
            for (Window w : Window.getWindows()) {
                if (!Arrays.asList(w.getWindowListeners()).contains(GFrame.frameListener)) w.dispose();
            }
        });
    }
}
