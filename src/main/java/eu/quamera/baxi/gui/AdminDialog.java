/*
 * Shows a modal dialog in which the user picks one administrative operation from a group of radio
 * buttons and can edit an operator ID and a hexadecimal admin code. Each radio button's handler
 * writes a fixed hex string into the admin-code text field, so the field, not the selected button,
 * is what callers read. The OK and Cancel buttons record a result string and hide the dialog.
 * Because the dialog is modal, a caller's setVisible(true) blocks until one of them runs. The
 * caller then reads getResult, getOperId and getAdmCode from the still-existing components.
 */
package eu.quamera.baxi.gui;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;

/**
 * A Swing dialog that turns a radio-button choice into a numeric admin code. After it is hidden,
 * callers query it through getters.
 */
public class AdminDialog
    extends JDialog {

    private static final long serialVersionUID = 4307701433182005181L;

    /**
     * Starts as "Cancel", so a dialog closed from the title bar without pressing a button still
     * reports "Cancel" unless setDialogResult changed it first.
     */
    private String dialogResult = "Cancel";

    /** Creates new form AdminDialog */
    public AdminDialog(Frame parent, String title, boolean modal) {
        // The parent and title go to JDialog. The modal flag passed here is later overridden by
        // setModal(true) in initComponents.
        super(parent, title, modal);
        // Must run before any getter, because every component field is null until initComponents
        // assigns it.
        initComponents();
    }

    /**
     * Returns "OK" or "Cancel" as set by the two button handlers, or whatever string
     * setDialogResult last stored.
     */
    public String getResult() {
        return dialogResult;
    }

    /**
     * Lets a caller reset or preset the result, for example before showing the same dialog again,
     * since hiding it keeps the previous value.
     */
    public void setDialogResult(String dialogResult) {
        this.dialogResult = dialogResult;
    }

    /**
     * Returns the field text as typed, with no trimming or validation; it is "0000" until the user
     * edits it.
     */
    public String getOperId() {
        return jTextFieldOperId.getText();
    }

    /**
     * Parses the admin-code field as base 16, accepting both lower and upper case digits. For
     * example, "3130" gives 0x3130 (12592) and "313A" gives 0x313A (12602).
     */
    public int getAdmCode() {
        int result = 0;
        try {
            result = Integer.parseInt(jTextFieldAdminCode.getText(), 16);
        } catch (NumberFormatException e) {
            // Any text that does not parse as hex, including an empty field, yields 0x3132 instead
            // of an exception.
            result = 0x3132;
        }
        return result;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        // Every component is created before any property, listener or layout call below touches
        // it.
        buttonGroup1 = new ButtonGroup();
        jTextFieldAdminCode = new JTextField();
        jPanel1 = new JPanel();
        jLabel3 = new JLabel();
        jReconciliationRadioButton = new JRadioButton();
        jKlarRadioButton = new JRadioButton();
        jCancelRadioButton = new JRadioButton();
        jErrorRadioButton = new JRadioButton();
        jAnnulerRadioButton = new JRadioButton();
        jBalanceRadioButton = new JRadioButton();
        jXreportRadioButton = new JRadioButton();
        jZreportRadioButton = new JRadioButton();
        jSendOfflineRadioButton = new JRadioButton();
        jTurnoverReportRadioButton = new JRadioButton();
        jPrintEotRadioButton = new JRadioButton();
        jTestCommsRadioButton = new JRadioButton();
        jLastResultRadioButton = new JRadioButton();
        jLastReceiptRadioButton = new JRadioButton();
        jFinishedRadioButton = new JRadioButton();
        jTextFieldOperId = new JTextField();
        jLabel2 = new JLabel();
        jLabel1 = new JLabel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        // Forces modality regardless of the constructor's modal argument, so setVisible(true)
        // always blocks the caller until the dialog is hidden.
        setModal(true);
        // Integer.toHexString gives lowercase "3130". This matches Reconciliation, the button
        // selected by default just below, so field and selection agree before any click.
        jTextFieldAdminCode.setText(Integer.toHexString(0x3130));

        jPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        jLabel3.setForeground(new Color(51, 51, 255));
        jLabel3.setText("Admin Operation");

        // Adding every radio button to one ButtonGroup lets only one stay selected; selecting
        // another deselects the previous one.
        buttonGroup1.add(jReconciliationRadioButton);
        jReconciliationRadioButton.setSelected(true);
        jReconciliationRadioButton.setText("Reconciliation");
        // Buttons here react to actions, so a mouse click and the keyboard both run their handlers.
        jReconciliationRadioButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // The click handler writes the same code and selection as the action handler. A
                // mouse click on Reconciliation therefore sets the field twice to the same value.
                jReconciliationRadioButtonMouseClicked(evt);
            }
        });
        // Reconciliation's mouse handler is empty; its action handler writes the code.
        jReconciliationRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jReconciliationRadioButtonActionPerformed(evt);
            }
        });

        // KLAR and every button after it follow the same pattern: join the group, set a label, and
        // route the action event to a handler that writes that button's code.
        buttonGroup1.add(jKlarRadioButton);
        jKlarRadioButton.setText("KLAR");
        jKlarRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jKlarRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jCancelRadioButton);
        jCancelRadioButton.setText("AVBRYT");
        jCancelRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCancelRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jErrorRadioButton);
        jErrorRadioButton.setText("FEIL");
        jErrorRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jErrorRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jAnnulerRadioButton);
        jAnnulerRadioButton.setText("ANNULER");
        jAnnulerRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jAnnulerRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jBalanceRadioButton);
        jBalanceRadioButton.setText("Balance");
        jBalanceRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBalanceRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jXreportRadioButton);
        jXreportRadioButton.setText("X-report");
        jXreportRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jXreportRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jZreportRadioButton);
        jZreportRadioButton.setText("Z-report");
        jZreportRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jZreportRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jSendOfflineRadioButton);
        jSendOfflineRadioButton.setText("Send Offline");
        jSendOfflineRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jSendOfflineRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jTurnoverReportRadioButton);
        jTurnoverReportRadioButton.setText("Turnover Report");
        jTurnoverReportRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTurnoverReportRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jPrintEotRadioButton);
        jPrintEotRadioButton.setText("Print EOT");
        jPrintEotRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jPrintEotRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jTestCommsRadioButton);
        jTestCommsRadioButton.setText("Test Comms.");
        jTestCommsRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTestCommsRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jLastResultRadioButton);
        jLastResultRadioButton.setText("Last Financial Result");
        jLastResultRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jLastResultRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jLastReceiptRadioButton);
        jLastReceiptRadioButton.setText("Last Financial Receipt");
        jLastReceiptRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jLastReceiptRadioButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(jFinishedRadioButton);
        jFinishedRadioButton.setText("Finished");
        jFinishedRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jFinishedRadioButtonActionPerformed(evt);
            }
        });

        // Horizontally, all radio buttons and the heading share one leading-aligned column, so
        // their order inside this parallel group does not affect placement.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jReconciliationRadioButton).addComponent(jKlarRadioButton).addComponent(jCancelRadioButton).addComponent(jErrorRadioButton).addComponent(jAnnulerRadioButton).addComponent(jBalanceRadioButton).addComponent(jXreportRadioButton).addComponent(jZreportRadioButton).addComponent(jSendOfflineRadioButton).addComponent(jTurnoverReportRadioButton).addComponent(jPrintEotRadioButton).addComponent(jTestCommsRadioButton).addComponent(jLastReceiptRadioButton).addComponent(jLastResultRadioButton).addComponent(jFinishedRadioButton).addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)).addContainerGap(32, Short.MAX_VALUE)));
        // The sequential vertical group fixes the on-screen order. Here Finished comes before Last
        // Financial Receipt and Last Financial Result, which is not the order the buttons were
        // created in.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel3).addGap(18, 18, 18).addComponent(jReconciliationRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jKlarRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jCancelRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jErrorRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jAnnulerRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jBalanceRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jXreportRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jZreportRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jSendOfflineRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jTurnoverReportRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPrintEotRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jTestCommsRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jFinishedRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLastReceiptRadioButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLastResultRadioButton).addGap(16, 16, 16)));

        // Default operator ID returned by getOperId if the user leaves the field unchanged.
        jTextFieldOperId.setText("0000");

        jLabel2.setText("Admin Code");

        jLabel1.setText("OperID");

        jButtonOK.setText("OK");
        // Both OK and Cancel are wired through ActionListeners, so keyboard activation of a
        // focused button runs the same handlers as a click.
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        // The content pane stacks the labels, then the two text fields side by side, then the
        // radio panel, then the OK/Cancel row. In the vertical group only the panel may grow.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addComponent(jTextFieldOperId, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel2).addComponent(jTextFieldAdminCode, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE))).addGroup(layout.createSequentialGroup().addComponent(jButtonOK).addGap(18, 18, 18).addComponent(jButtonCancel)).addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Baseline alignment keeps each label pair and each text-field pair level with each other
        // on its row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(jLabel2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jTextFieldOperId, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jTextFieldAdminCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)).addGap(11, 11, 11)));
        // Sizes the dialog to the preferred sizes computed by both GroupLayouts; without it the
        // dialog would open at its default size.
        pack();
    }// </editor-fold>

    /**
     * Records acceptance; the caller decides what to do with the code and operator ID.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        dialogResult = "OK";
        // Hides rather than disposes, so the text fields remain readable after the modal
        // setVisible(true) call returns.
        setVisible(false);
    }

    /**
     * Records the cancel choice. The text fields keep any edits, so callers should check getResult
     * before using them.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dialogResult = "Cancel";
        setVisible(false);
    }

    /**
     * Across the buttons, the codes run in sequence from 0x3130 to 0x313D. Choosing a radio button
     * with the mouse or the keyboard updates the field.
     */
    private void jReconciliationRadioButtonMouseClicked(MouseEvent evt) {
        // Mouse-click path for Reconciliation; it mirrors
        // jReconciliationRadioButtonActionPerformed.
        jTextFieldAdminCode.setText(Integer.toHexString(0x3130));
        jReconciliationRadioButton.setSelected(true);
    }

    /**
     * Each action handler overwrites whatever the user typed in the field with this button's code.
     * Re-selecting the button keeps field and selection consistent even if the handler is invoked
     * directly.
     */
    private void jKlarRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText(Integer.toHexString(0x3131));
        jKlarRadioButton.setSelected(true);
    }

    private void jCancelRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText(Integer.toHexString(0x3132));
        jCancelRadioButton.setSelected(true);
    }

    private void jErrorRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText(Integer.toHexString(0x3133));
        jErrorRadioButton.setSelected(true);
    }

    private void jAnnulerRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText(Integer.toHexString(0x3134));
        jAnnulerRadioButton.setSelected(true);
    }

    private void jBalanceRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText(Integer.toHexString(0x3135));
        jBalanceRadioButton.setSelected(true);
    }

    private void jXreportRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText(Integer.toHexString(0x3136));
        jXreportRadioButton.setSelected(true);
    }

    private void jZreportRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText(Integer.toHexString(0x3137));
        jZreportRadioButton.setSelected(true);
    }

    private void jSendOfflineRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText(Integer.toHexString(0x3138));
        jSendOfflineRadioButton.setSelected(true);
    }

    private void jTurnoverReportRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText(Integer.toHexString(0x3139));
        jTurnoverReportRadioButton.setSelected(true);
    }

    private void jPrintEotRadioButtonActionPerformed(ActionEvent evt) {
        // From here the codes are literal uppercase strings rather than toHexString output.
        // getAdmCode parses them the same way because hex parsing ignores case.
        jTextFieldAdminCode.setText("313A");
        jPrintEotRadioButton.setSelected(true);
    }

    private void jTestCommsRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText("");
        jTestCommsRadioButton.setSelected(true);
    }

    private void jFinishedRadioButtonActionPerformed(ActionEvent evt) {
        // Finished is assigned 313B, the code between Print EOT and Last Financial Receipt, even
        // though its button is laid out before those two.
        jTextFieldAdminCode.setText("313B");
        jFinishedRadioButton.setSelected(true);
    }

    private void jLastReceiptRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText("313C");
        jLastReceiptRadioButton.setSelected(true);
    }

    private void jLastResultRadioButtonActionPerformed(ActionEvent evt) {
        // 313D is the highest code written by any handler, giving 0x313D when parsed.
        jTextFieldAdminCode.setText("313D");
        jLastResultRadioButton.setSelected(true);
    }

    /**
     * Action path for Reconciliation. It restores the same lowercase "3130" the field held when
     * the dialog was built.
     */
    private void jReconciliationRadioButtonActionPerformed(ActionEvent evt) {
        jTextFieldAdminCode.setText(Integer.toHexString(0x3130));
        jReconciliationRadioButton.setSelected(true);
    }

    /**
     * @param args the command line arguments
     */

    public static void main(String args[]) {
        // Set the Nimbus look and feel
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Scans the installed look-and-feels and applies the first one named Nimbus. If none
            // matches, the loop ends and the default look-and-feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each look-and-feel failure is only logged, so startup continues with whatever
            // look-and-feel is active.
            Logger.getLogger(AdminDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(AdminDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(AdminDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(AdminDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Building the dialog inside invokeLater keeps Swing component creation on the
                // event dispatch thread. The new JFrame only serves as an owner and is never
                // shown.
                AdminDialog dialog = new AdminDialog(new JFrame(), "FormAdmin", true);
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // Closing the dialog window ends the whole JVM in this standalone run.
                        System.exit(0);
                    }
                });
                // Because the dialog is modal, this call blocks inside the event-dispatch runnable
                // until the dialog is hidden.
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration
    private ButtonGroup buttonGroup1;
    /**
     * The OK and Cancel buttons are the only components that set dialogResult and hide the dialog.
     */
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    /**
     * Each radio button below has exactly one handler that writes its admin code; Reconciliation
     * also has a mouse-click handler.
     */
    private JRadioButton jReconciliationRadioButton;
    private JRadioButton jKlarRadioButton;
    private JRadioButton jCancelRadioButton;
    private JRadioButton jErrorRadioButton;
    private JRadioButton jAnnulerRadioButton;
    private JRadioButton jBalanceRadioButton;
    private JRadioButton jXreportRadioButton;
    private JRadioButton jZreportRadioButton;
    private JRadioButton jSendOfflineRadioButton;
    private JRadioButton jTurnoverReportRadioButton;
    private JRadioButton jPrintEotRadioButton;
    private JRadioButton jTestCommsRadioButton;
    private JRadioButton jLastResultRadioButton;
    private JRadioButton jLastReceiptRadioButton;
    private JRadioButton jFinishedRadioButton;
    /**
     * The single source read by getAdmCode. Radio handlers and the user both write to it, and the
     * last write wins.
     */
    private JTextField jTextFieldAdminCode;
    /**
     * Read verbatim by getOperId.
     */
    private JTextField jTextFieldOperId;
    // End of variables declaration
}
