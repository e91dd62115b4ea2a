package com.norsavia.utils.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;

import javax.swing.JDialog;

/**
 This extends JDialog; the no-argument constructor sets
 our frame icon.
 */

public class GDialog extends JDialog {

    /**
     Create a new GDialog.
     */

    public GDialog() {
        // Only this constructor applies the icons; every other constructor below passes straight
        // to JDialog.
        GriffinIcons.applyIconsToFrame(this);
    }

/**
 * Creates a modeless dialog with the specified {@code Frame}
 * as its owner and the specified title. If {@code owner}
 * is {@code null}, a shared, hidden frame will be set as
 * the owner of the dialog.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the {@code Frame} from which the dialog is displayed.
 *              If {@code null},
 *              then a hidden frame will be used as the owner of the dialog.
 * @param title the {@code String} to display in the dialog's
 *              title bar.  May be {@code null}.
 * @throws HeadlessException if {@code GraphicsEnvironment.isHeadless()}
 * returns {@code true}.
 * @see #isModal
 * @see #getTitle
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Frame owner, String title) {
	// Like every constructor except the no-argument one, this sets no icons.
	super(owner, title);
}

/**
 * Constructs a {@code JDialog} with the specified owner
 * {@code Frame} and modality.
 * If {@code owner} is {@code null}, a shared, hidden frame will be
 * set as the owner of the dialog.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the {@code Frame} from which the dialog is displayed
 * @param modal specifies whether dialog blocks user input to other top-level
 *        windows when shown. If {@code true}, the modality type property is set to
 *        {@code DEFAULT_MODALITY_TYPE} otherwise the dialog is
 *        modeless
 * @throws HeadlessException when
 *          {@code GraphicsEnvironment.isHeadless()} returns {@code true}
 * @see java.awt.Dialog.ModalityType
 * @see java.awt.Dialog.ModalityType#MODELESS
 * @see java.awt.Dialog#DEFAULT_MODALITY_TYPE
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Frame owner, boolean modal) {
	super(owner, modal);
}

/**
 * Constructs a {@code JDialog} with the specified owner {@code Frame},
 * title, and modality. If {@code owner} is {@code null}, a shared, hidden
 * frame will be set as the owner of the dialog.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the {@code Frame} from which the dialog is displayed
 * @param title the {@code String} to display in the dialog's
 *        title bar
 * @param modal specifies whether dialog blocks user input to other top-level
 *        windows when shown. If {@code true}, the modality type property is set to
 *        {@code DEFAULT_MODALITY_TYPE} otherwise the dialog is
 *        modeless
 * @throws HeadlessException when
 *          {@code GraphicsEnvironment.isHeadless()} returns {@code true}
 * @see java.awt.Dialog.ModalityType
 * @see java.awt.Dialog.ModalityType#MODELESS
 * @see java.awt.Dialog#DEFAULT_MODALITY_TYPE
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Frame owner, String title, boolean modal) {
	super(owner, title, modal);
}

/**
 * Constructs a {@code JDialog} with the specified owner {@code Frame},
 * title, modality, and {@code GraphicsConfiguration}.
 * <p>
 * If {@code owner} is {@code null}, a shared, hidden frame is set as the
 * owner of this dialog.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the {@code Frame} from which the dialog is displayed
 * @param title the {@code String} to display in the dialog's
 *        title bar
 * @param modal specifies whether dialog blocks user input to other top-level
 *        windows when shown. If {@code true}, the modality type property is set to
 *        {@code DEFAULT_MODALITY_TYPE}, otherwise the dialog is
 *        modeless
 * @param gc the {@code GraphicsConfiguration} of the target screen device;
 *        if {@code null}, the default system {@code GraphicsConfiguration}
 *        is used
 * @throws IllegalArgumentException if {@code gc} is not from a
 * screen device
 * @throws HeadlessException when
 * {@code GraphicsEnvironment.isHeadless()} returns {@code true}
 * @see java.awt.GraphicsEnvironment#isHeadless
 * @see java.awt.Dialog.ModalityType
 * @see java.awt.Dialog.ModalityType#MODELESS
 * @see java.awt.Dialog#DEFAULT_MODALITY_TYPE
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Frame owner, String title, boolean modal,
		GraphicsConfiguration gc) {
	super(owner, title, modal, gc);
}

/**
 * Constructs a modeless dialog with the specified {@code Frame}
 * as its owner. An empty title is specified.
 * If {@code owner} is {@code null}, a shared, hidden frame will be
 * set as the owner of this dialog.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the {@code Frame} from which the dialog is displayed.
 *              If {@code null},
 *              then a hidden frame will be used as the owner of the dialog.
 * @throws HeadlessException if {@code GraphicsEnvironment.isHeadless()}
 * returns {@code true}.
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Frame owner) {
	// No icons are applied here.
	super(owner);
}

/**
 * Constructs a {@code JDialog} with the specified owner {@code Window}.
 * If {@code owner} is {@code null}, a shared, hidden frame will be
 * set as the owner of the dialog.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the {@code Window} from which the dialog is displayed
 * @throws HeadlessException when
 *          {@code GraphicsEnvironment.isHeadless()} returns {@code true}
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Window owner) {
	// No icons are applied here.
	super(owner);
}

/**
 * Creates a modeless dialog with the specified {@code Dialog}
 * as its owner. An empty title is specified.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the owner {@code Dialog} from which the dialog is displayed.
 * @throws HeadlessException if {@code GraphicsEnvironment.isHeadless()}
 *   returns {@code true}.
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Dialog owner) {
	super(owner);
}

/**
 * Creates a modeless dialog with the specified {@code Dialog}
 * as its owner and the specified title.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the owner {@code Dialog} from which the dialog is displayed.
 * @param title  the {@code String} to display in the dialog's
 *   title bar.  May be {@code null}.
 * @throws HeadlessException if {@code GraphicsEnvironment.isHeadless()}
 *   returns {@code true}.
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Dialog owner, String title) {
	super(owner, title);
}

/**
 * Constructs a {@code JDialog} with the specified owner {@code Dialog},
 * title, and modality.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the owner {@code Dialog} from which the dialog is displayed
 * @param title the {@code String} to display in the dialog's
 *        title bar
 * @param modal specifies whether dialog blocks user input to other top-level
 *        windows when shown. If {@code true}, the modality type property is set to
 *        {@code DEFAULT_MODALITY_TYPE} otherwise the dialog is
 *        modeless
 * @throws HeadlessException when
 *          {@code GraphicsEnvironment.isHeadless()} returns {@code true}
 * @see java.awt.Dialog#isModal
 * @see java.awt.Dialog.ModalityType
 * @see java.awt.Dialog.ModalityType#MODELESS
 * @see java.awt.Dialog#DEFAULT_MODALITY_TYPE
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Dialog owner, String title, boolean modal) {
	super(owner, title, modal);
}

/**
 * Constructs a {@code JDialog} with the specified owner {@code Dialog},
 * title, modality, and {@code GraphicsConfiguration}.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the owner {@code Dialog} from which the dialog is displayed
 * @param title the {@code String} to display in the dialog's
 *        title bar
 * @param modal specifies whether dialog blocks user input to other top-level
 *        windows when shown. If {@code true}, the modality type property is set to
 *        {@code DEFAULT_MODALITY_TYPE} otherwise the dialog is
 *        modeless
 * @param gc the {@code GraphicsConfiguration} of the target screen device;
 *        if {@code null}, the default system {@code GraphicsConfiguration}
 *        is used
 * @throws IllegalArgumentException if {@code gc} is not from a
 * screen device
 * @throws HeadlessException when
 * {@code GraphicsEnvironment.isHeadless()} returns {@code true}
 * @see java.awt.GraphicsEnvironment#isHeadless
 * @see java.awt.Dialog#isModal
 * @see java.awt.Dialog.ModalityType
 * @see java.awt.Dialog.ModalityType#MODELESS
 * @see java.awt.Dialog#DEFAULT_MODALITY_TYPE
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Dialog owner, String title, boolean modal,
		GraphicsConfiguration gc) {
	super(owner, title, modal, gc);
}

/**
 * Constructs a {@code JDialog} with the specified owner {@code Window}
 * and modality type.
 * If the owner Window is {@code null} then the shared, hidden
 * frame becomes the owner of this dialog.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the {@code Window} from which the dialog is displayed
 * @param modalityType specifies whether dialog blocks input to other
 *        app windows or all top-levels when shown
 * @throws HeadlessException when
 *          {@code GraphicsEnvironment.isHeadless()} returns {@code true}
 * @see java.awt.Dialog.ModalityType
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Window owner, Dialog.ModalityType modalityType) {
	super(owner, modalityType);
}

/**
 * Constructs a {@code JDialog} with the specified owner {@code Window}
 * and title.
 * If the owner Window is {@code null} then the shared, hidden frame becomes
 * the owner of the dialog. The dialog becomes non-modal
 * ({@code ModalityType.MODELESS}).
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the {@code Window} from which the dialog is displayed
 * @param title the {@code String} to display in the dialog's
 *        title bar
 * @throws HeadlessException when
 *          {@code GraphicsEnvironment.isHeadless()} returns {@code true}
 * @see java.awt.Dialog.ModalityType#MODELESS
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Window owner, String title) {
	super(owner, title);
}

/**
 * Constructs a {@code JDialog} with the specified owner {@code Window},
 * title, and modality type.
 * If the owner Window is {@code null} then the shared, hidden frame becomes
 * the owner of the dialog.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the {@code Window} from which the dialog is displayed
 * @param title the {@code String} to display in the dialog's
 *        title bar
 * @param modalityType specifies whether dialog blocks input to other
 *        app windows or all top-levels when shown
 * @throws HeadlessException when
 *          {@code GraphicsEnvironment.isHeadless()} returns {@code true}
 * @see java.awt.Dialog.ModalityType
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Window owner, String title,
		Dialog.ModalityType modalityType) {
	super(owner, title, modalityType);
}

/**
 * Constructs a {@code JDialog} with the specified owner {@code Window},
 * title, modality, and {@code GraphicsConfiguration}.
 * If the owner Window is {@code null} then the shared, hidden frame becomes
 * the owner of the dialog.
 * <p>
 * This constructor sets the component's locale property to the value
 * returned by {@code JComponent.getDefaultLocale}.
 *
 * @param owner the {@code Window} from which the dialog is displayed
 * @param title the {@code String} to display in the dialog's
 *        title bar
 * @param modalityType specifies whether dialog blocks input to other
 *        app windows or all top-levels when shown
 * @param gc the {@code GraphicsConfiguration} of the target screen device;
 *        if {@code null}, the default system {@code GraphicsConfiguration}
 *        is used
 * @throws HeadlessException when
 *          {@code GraphicsEnvironment.isHeadless()} returns {@code true}
 * @throws IllegalArgumentException if {@code gc} is not from a
 * screen device
 * @see java.awt.GraphicsEnvironment#isHeadless
 * @see java.awt.Dialog.ModalityType
 * @see javax.swing.JComponent#getDefaultLocale
 */
public GDialog(Window owner, String title, Dialog.ModalityType modalityType,
		GraphicsConfiguration gc) {
	super(owner, title, modalityType, gc);
}

}
