/*
 * Drives DataSourceConfigListEditorDialog through its components. It adds entries with "+", fills
 * fields, switches the selected entry and presses OK or Cancel, then checks what getConfigs and
 * getAction report. The helpers all act on the one dialog field set by open. Every window is
 * disposed after each test so a dialog left open by a failure does not affect the next test.
 */
package com.norsavia.utils.datasource;

import static com.norsavia.utils.ui.SwingKit.answer;
import static com.norsavia.utils.ui.SwingKit.field;
import static com.norsavia.utils.ui.SwingKit.press;
import static com.norsavia.utils.ui.SwingKit.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.utils.ui.SwingKit;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
public class DataSourceConfigListEditorDialogTest {

    DataSourceConfigListEditorDialog dialog;

    /**
     * The dialog is built on the event thread through SwingKit.call and then shown; it becomes the
     * target of every helper below.
     */
    DataSourceConfigListEditorDialog open(DataSourceConfig... configs) throws Exception {
        dialog = SwingKit.call(() -> new DataSourceConfigListEditorDialog(null, configs));
        SwingKit.open(dialog);
        return dialog;
    }

    /**
     * field looks the component up in the dialog by its field name, and the text is set on the
     * event thread.
     */
    void type(String fieldName, String text) throws Exception {
        JTextField tf = field(dialog, fieldName);
        run(() -> tf.setText(text));
    }

    void select(String name) throws Exception {
        JList<String> list = field(dialog, "dsJList");
        run(() -> list.setSelectedValue(name, true));
    }

    /** An entry made by "+" and set to PostgreSQL, with the host given or left empty */
    void addPostgres(String host) throws Exception {
        // Index 2 of typeCB is PostgreSQL, as the first test confirms through TYPE_POSTGRESQL.
        press(dialog, "+");
        JComboBox<?> type = field(dialog, "typeCB");
        run(() -> type.setSelectedIndex(2));
        type("hostTF", host);
        type("portTF", "5433");
        type("dbNameTF", "plant");
    }

    /**
     * A complete in-memory H2 entry, so the given configs pass checks without needing a host.
     */
    static DataSourceConfig other(String name) {
        DataSourceConfig c = new DataSourceConfig();
        c.setName(name);
        c.setDataSourceClassName("org.h2.jdbcx.JdbcDataSource");
        c.setConnectionUrl("jdbc:h2:mem:x");
        return c;
    }

    /**
     * A TreeSet makes the comparison independent of list order.
     */
    Set<String> names() {
        Set<String> names = new TreeSet<>();
        Arrays.stream(dialog.getConfigs()).forEach(c -> names.add(c.getName()));
        return names;
    }

    @AfterEach
    void close() throws Exception {
        SwingKit.disposeAll();
    }

    @Test
    void addedPostgresEntryComesBackOnOk() throws Exception {
        open();
        addPostgres("db.local");
        press(dialog, "OK");
        assertEquals(DataSourceConfigListEditorDialog.OK_ACTION, dialog.getAction());
        DataSourceConfig c = dialog.getConfigs()[0];
        assertEquals(1, dialog.getConfigs().length);
        // The first entry made by "+" is named DataSource0, and the port typed as text comes back
        // as the int 5433.
        assertEquals("DataSource0", c.getName());
        assertEquals(DataSourceConfig.TYPE_POSTGRESQL, c.getDataSourceType());
        assertEquals("db.local", c.getHostname());
        assertEquals(5433, c.getTcpPort());
        assertEquals("plant", c.getDatabaseName());
    }

    @Test
    void okWithoutHostShowsWhyAndStaysOpen() throws Exception {
        open();
        addPostgres("");
        // The refusal is a modal message, so OK is pressed later; answer closes the message with
        // OK and returns its text. The dialog stays open and its action stays CANCEL_ACTION.
        SwingKit.pressLater(dialog, "OK");
        String msg = answer(JOptionPane.OK_OPTION);
        assertTrue(msg.contains("DataSource0") && msg.contains("hostname is empty"), msg);
        assertTrue(dialog.isShowing());
        assertEquals(DataSourceConfigListEditorDialog.CANCEL_ACTION, dialog.getAction());
    }

    @Test
    void cancelLeavesGivenConfigsUntouched() throws Exception {
        DataSourceConfig given = other("Plant");
        open(given);
        // The edits made after selecting must not reach the given object unless OK is pressed.
        select("Plant");
        type("nameTF", "Renamed");
        type("urlTF", "jdbc:h2:mem:y");
        press(dialog, "Cancel");
        assertEquals(DataSourceConfigListEditorDialog.CANCEL_ACTION, dialog.getAction());
        assertEquals("Plant", given.getName());
        assertEquals("jdbc:h2:mem:x", given.getConnectionUrl());
    }

    @Test
    void nameWithSpacesCannotTakeAnotherEntrysName() throws Exception {
        open(other("DataSource0"), other("Second"));
        select("Second");
        // With its trailing space trimmed, the typed name would equal the other entry's name. Once
        // the selection moves away the two names must stay distinct, so the clashing rename is not
        // kept.
        type("nameTF", "DataSource0 ");
        select("DataSource0");
        assertEquals(Set.of("DataSource0", "Second"), names());
    }

    @Test
    void addRightAfterARenameTakesAnotherName() throws Exception {
        open();
        press(dialog, "+");
        type("nameTF", "DataSource1");
        // DataSource1 is already taken by the renamed first entry, so the new entry gets
        // DataSource2.
        press(dialog, "+");
        assertEquals(Set.of("DataSource1", "DataSource2"), names());
    }

    @Test
    void entryRenamedAndBackKeepsItsName() throws Exception {
        open(other("A"), other("B"));
        select("A");
        type("nameTF", "AB");
        // Passing through "AB" and back to "A" must not count the entry's own earlier name as a
        // clash.
        type("nameTF", "A");
        select("B");
        assertEquals(Set.of("A", "B"), names());
    }
}
