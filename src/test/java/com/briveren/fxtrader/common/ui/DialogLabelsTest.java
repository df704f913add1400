/*
 * One test walks three dialogs on a throwaway owner frame: change password, contract setting and
 * date presets. It compares their shown text with ResourceBundle strings. Dialogs that block in a
 * modal show are opened with invokeLater and then polled for with waitFor. The date dialog is made
 * non-modal before it is shown, so invokeAndWait returns. The recursive helpers find windows,
 * labels and popups by type and, for labels, by exact text.
 */
package com.briveren.fxtrader.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.briveren.fxtrader.common.util.NumberUtil;

/** Opens dialogs built on DialogLayout and DateCombo and checks their labels come from the bundles. */
public class DialogLabelsTest {

    @Test
    public void dialogsShowBundleLabelsAndTheCalendarPicksADay() throws Exception {
        final JFrame owner = new JFrame("owner");
        owner.setBounds(0, 0, 600, 400);
        // Loaded for the default locale. The date-preset labels are checked against the bundle for
        // NumberUtil.toLocale(0) instead.
        final ResourceBundle comp = ResourceBundle.getBundle("CompLabel", Locale.getDefault());

        // Change password: prompt blocks in a modal show, so it runs from the event queue.
        final ChangePasswordDialog password = new ChangePasswordDialog(owner, "Password");
        SwingUtilities.invokeLater(() -> password.prompt("secret"));
        // password is shown only once its prompt, run through invokeLater, has made it visible.
        waitFor(password::isShowing);
        assertNotNull(label(password, comp.getString("OldPassword")));
        assertNotNull(label(password, comp.getString("ConfirmPassword")));
        assertTrue(password.getContentPane().getPreferredSize().width >= 240);
        // The same new password, typed with a trailing space in both fields, enables OK.
        SwingUtilities.invokeAndWait(() -> {
            password.newPasswordField.setText("secret2 ");
            password.confirmPasswordField.setText("secret2 ");
            // setText fires no key events, so a key release is dispatched by hand on the confirm
            // field before OK is checked.
            password.confirmPasswordField.dispatchEvent(new KeyEvent(password.confirmPasswordField, KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
        });
        assertTrue(password.okButton.isEnabled());
        SwingUtilities.invokeAndWait(password::dispose);

        // Contract setting shows itself in its constructor.
        SwingUtilities.invokeLater(() -> new ContractSettingDialog(owner, "EUR/USD", 4));
        // find returns only a showing dialog, so this waits until the constructor has put it on
        // screen.
        waitFor(() -> find(ContractSettingDialog.class) != null);
        ContractSettingDialog contract = find(ContractSettingDialog.class);
        ResourceBundle setting = ResourceBundle.getBundle("ContractSetting", Locale.getDefault());
        assertEquals(setting.getString("Title"), contract.getTitle());
        SwingUtilities.invokeAndWait(contract::dispose);

        // Date presets: labels from CompLabel, today in both date combos, and a day picked in the calendar.
        final DatePresetDialog[] dates = new DatePresetDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dates[0] = new DatePresetDialog(owner, "Statement", 0);
            dates[0].setModal(false);
            dates[0].setVisible(true);
        });
        DatePresetDialog dialog = dates[0];
        ResourceBundle labels = ResourceBundle.getBundle("CompLabel", NumberUtil.toLocale(0));
        assertEquals(labels.getString("BeginningDate"), dialog.beginLabel.getText());
        assertEquals(labels.getString("EndingDate"), dialog.endLabel.getText());
        // The begin combo must start at today, formatted with the dialog's own dateFormat.
        assertEquals(dialog.dateFormat.format(Calendar.getInstance().getTime()), dialog.beginDate.getSelectedItem());

        SwingUtilities.invokeAndWait(dialog.beginDate::showPopup);
        final JLabel[] day = new JLabel[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                // Every window is searched, because the calendar may open in a window of its own.
                DatePopup panel = (DatePopup) first(w, DatePopup.class);
                if (panel != null) {
                    // label takes the first label reading exactly "1", found depth first, as day
                    // one of the shown month.
                    day[0] = label(panel, "1");
                }
            }
        });
        assertNotNull(day[0]);
        // The day is picked by a mouse release dispatched to the label itself.
        SwingUtilities.invokeAndWait(() -> day[0].dispatchEvent(new MouseEvent(day[0], MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 1, 1, 1, false)));
        Calendar first = Calendar.getInstance();
        // The expected value is today moved to the first of the month, formatted like the combo.
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(dialog.dateFormat.format(first.getTime()), dialog.beginDate.getSelectedItem());
        SwingUtilities.invokeAndWait(() -> {
            dialog.dispose();
            owner.dispose();
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is polled up to 100 times at 100 ms, about ten seconds, and the final
        // assert fails the test if it still does not hold.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    private static <T extends Window> T find(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    private static JLabel label(Container root, String text) {
        Component c = first(root, JLabel.class, text);
        return (JLabel) c;
    }

    private static Component first(Component c, Class<?> type) {
        return first(c, type, null);
    }

    private static Component first(Component c, Class<?> type, String text) {
        // A non-null text casts the component to JLabel, so text matching only suits the JLabel
        // type. The two-argument overload passes null, so any type can be searched.
        if (type.isInstance(c) && (text == null || text.equals(((JLabel) c).getText()))) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = first(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
