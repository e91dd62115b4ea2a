package com.norsavia.utils.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Arrays;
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

    public interface Step {
        void run() throws Exception;
    }

    /** Runs job on the event thread and gives its result; its failures are thrown here. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Callable<T> job) throws Exception {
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

    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> p) {
        if (type.isInstance(root) && p.test((T) root)) return (T) root;
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                T found = find(c, type, p);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the button with this text inside root, on the event thread */
    public static void press(Component root, String text) throws Exception {
        run(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    /** Presses it later, for a button whose handler opens a modal window */
    public static void pressLater(Component root, String text) {
        SwingUtilities.invokeLater(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Shows a modal window from the event thread and returns once it is on screen */
    public static void open(Window w) throws Exception {
        SwingUtilities.invokeLater(() -> w.setVisible(true));
        waitFor(w::isShowing);
    }

    /** Waits for a showing JOptionPane, answers it with value and returns its message */
    public static String answer(Object value) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                pane[0] = w.isShowing() ? find(w, JOptionPane.class, x -> true) : null;
                if (pane[0] != null) return true;
            }
            return false;
        });
        run(() -> pane[0].setValue(value));
        waitFor(() -> !pane[0].isShowing());
        return String.valueOf(pane[0].getMessage());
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
