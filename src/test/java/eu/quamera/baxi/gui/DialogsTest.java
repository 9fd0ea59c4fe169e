/*
 * Shows AdminDialog and BibTransactionDialog in real windows and drives them through their buttons
 * and text fields, then checks the values each dialog reports. Every touch of a component runs on
 * the Swing event thread through onEdt, which waits for the result; the modal dialog is opened
 * with invokeLater so only the event thread blocks in it, leaving the test thread free to act.
 */
package eu.quamera.baxi.gui;

import org.junit.Test;

import javax.swing.*;
import java.awt.*;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The two dialogs, shown in real windows (run under Xvfb) and used through their controls.
 */
public class DialogsTest {

	/**
	 * invokeAndWait runs the task on the event thread; get then returns its result or rethrows its
	 * exception wrapped in ExecutionException.
	 */
	private static <T> T onEdt(Callable<T> action) throws Exception {
		FutureTask<T> task = new FutureTask<T>(action);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/**
	 * Depth-first search for the first component of the type; a text is compared with the button's
	 * label, so it may only be given for button types.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Finds a text field by the text it shows now, ignoring case.
	 */
	private static JTextField field(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTextField && text.equalsIgnoreCase(((JTextField) c).getText())) {
				return (JTextField) c;
			}
			if (c instanceof Container) {
				JTextField found = field((Container) c, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A mouse click as the window system delivers it: press, release, click. */
	private static void click(Component c) {
		// dispatchEvent runs the listeners at once; the click lands 5,5 inside the component with
		// button 1 and a click count of 1.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		}
	}

	/** Modal: setVisible blocks the event thread's caller until OK or Cancel hides the dialog. */
	private static void showModal(final JDialog dialog) throws InterruptedException {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setVisible(true);
			}
		});
		// Polls every 50 ms until the window is on screen.
		while (!dialog.isShowing()) {
			Thread.sleep(50);
		}
	}

	@Test
	public void adminDialogCodeFromRadioButtonAndOk() throws Exception {
		final AdminDialog dialog = onEdt(new Callable<AdminDialog>() {
			public AdminDialog call() {
				return new AdminDialog(new JFrame(), "FormAdmin", true);
			}
		});
		showModal(dialog);
		// the keyboard (space on a focused button) chooses too
		onEdt(new Callable<Void>() {
			public Void call() {
				find(dialog, JRadioButton.class, "Finished").doClick();
				return null;
			}
		});
		// Each radio button sets the admin code: Finished gives 0x313B and Last Financial Result
		// 0x313D, while the operator ID stays 0000.
		assertEquals(0x313B, dialog.getAdmCode());
		onEdt(new Callable<Void>() {
			public Void call() {
				click(find(dialog, JRadioButton.class, "Last Financial Result"));
				return null;
			}
		});
		assertEquals(0x313D, dialog.getAdmCode());
		assertEquals("0000", dialog.getOperId());
		onEdt(new Callable<Void>() {
			public Void call() {
				click(find(dialog, JButton.class, "OK"));
				return null;
			}
		});
		assertEquals("OK", dialog.getResult());
		assertFalse(dialog.isVisible());
		onEdt(new Callable<Void>() {
			public Void call() {
				// The code is read back from this field, found by its text 313D in any case; text
				// that is not hex makes getAdmCode return 0x3132.
				field(dialog, "313d").setText("xyz");
				return null;
			}
		});
		assertEquals(0x3132, dialog.getAdmCode());
		showModal(dialog);
		onEdt(new Callable<Void>() {
			public Void call() {
				find(dialog, JButton.class, "Cancel").doClick();
				return null;
			}
		});
		assertEquals("Cancel", dialog.getResult());
		assertFalse(dialog.isVisible());
	}

	@Test
	public void bibDialogBuildsTransactionStringPerType() throws Exception {
		final BibTransactionDialog dialog = onEdt(new Callable<BibTransactionDialog>() {
			public BibTransactionDialog call() {
				// Not modal, so setVisible returns and all steps fit in one task on the event
				// thread.
				BibTransactionDialog d = new BibTransactionDialog(new JFrame(), "BiB", false);
				d.setVisible(true);
				find(d, JRadioButton.class, "Withdrawal").doClick();
				field(d, "1000").setText("12550");
				find(d, JButton.class, "OK").doClick();
				return d;
			}
		});
		assertEquals("OK", dialog.getDialogResult());
		// Withdrawal gives type 3 followed by its fields; the amount field's 1000 was replaced by
		// 12550.
		assertEquals("3" + "123456" + "23046147987" + "16283601866" + "250210", dialog.getTransactionData());
		assertEquals(12550, dialog.getAmount());

		onEdt(new Callable<Void>() {
			public Void call() {
				dialog.setVisible(true);
				find(dialog, JRadioButton.class, "Giro Deposit").doClick();
				field(dialog, "12550").setText("12,50");
				find(dialog, JButton.class, "OK").doClick();
				return null;
			}
		});
		assertEquals("7" + "123456" + "16283601866" + "77777777777" + "88888888888" + "1234567890123456789012345" + "GIIN" + "250210",
				dialog.getTransactionData());
		// Giro Deposit gives type 7 with more fields; 12,50 is no integer, so the amount reads 0.
		assertEquals(0, dialog.getAmount());
	}
}
