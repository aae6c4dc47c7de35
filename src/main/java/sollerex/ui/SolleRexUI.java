/*
 * Runs iperf3 as a child process from a small Swing window and shows its combined output in a text
 * area. start builds the argument list from the fields, launches the process and gives its output
 * to a background reader thread. That thread posts each line to the event thread through println
 * and turns Start back on when the process ends. stop is reached from the Stop button and from
 * closing the window.
 */
package sollerex.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Throughput Test: runs iperf3, through the command prefix SolleRex chose, as a client against
 * the radio (args[0]; args[1] is its model) and shows iperf3's output line by line while it runs.
 */
public class SolleRexUI extends javax.swing.JFrame {
    /**
     * Split at runs of whitespace by start into separate arguments; no shell is involved, so each
     * word reaches the program as written.
     */
    private final String iperfCommand;
    /**
     * Written by start and cleared by stop, both on the event thread; the reader thread works from
     * its own local reference and never touches this field.
     */
    private Process process = null;

    final JTextField txt_ip = new JTextField(14);
    final JTextField txt_time = new JTextField("10", 4);
    final JTextField txt_parallel = new JTextField("1", 3);
    final JCheckBox cb_reverse = new JCheckBox("Reverse");
    final JButton btn_start = new JButton("Start");
    final JButton btn_stop = new JButton("Stop");
    final JTextArea txt_output = new JTextArea();

    public SolleRexUI(String iperfCommand, String[] args) {
        this.iperfCommand = iperfCommand;
        String ip = (args != null && args.length > 0 && args[0] != null) ? args[0] : "";
        String model = (args != null && args.length > 1 && args[1] != null) ? args[1] : "";
        setTitle("Throughput Test " + model + (ip.isEmpty() ? "" : " " + ip));
        // Disposing rather than hiding is what makes windowClosed fire, and that listener ends
        // iperf3 through stop.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        txt_ip.setText(ip);
        initComponents();
        setSize(760, 480);
    }

    private void initComponents() {
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Radio IP"));
        top.add(txt_ip);
        top.add(new JLabel("Seconds"));
        top.add(txt_time);
        top.add(new JLabel("Streams"));
        top.add(txt_parallel);
        top.add(cb_reverse);
        top.add(btn_start);
        top.add(btn_stop);
        // Stop stays off until start has a running process; the reader thread flips both buttons
        // back when it ends.
        btn_stop.setEnabled(false);
        btn_start.addActionListener(e -> start());
        btn_stop.addActionListener(e -> stop());
        txt_output.setEditable(false);
        txt_output.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(txt_output), BorderLayout.CENTER);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                stop();
            }
        });
    }

    private void println(final String line) {
        // Also called from the reader thread; invokeLater moves the append onto the event thread
        // and keeps lines in the order they were posted.
        SwingUtilities.invokeLater(() -> txt_output.append(line + "\n"));
    }

    /** Starts iperf3 as a client against the IP; its output goes to the text area. */
    void start() {
        List<String> cmd = new ArrayList<String>(Arrays.asList(iperfCommand.trim().split("\\s+")));
        cmd.addAll(Arrays.asList("-c", txt_ip.getText().trim(), "-i", "1", "-t", txt_time.getText().trim(),
                "-P", txt_parallel.getText().trim()));
        if (cb_reverse.isSelected()) {
            cmd.add("-R");
        }
        txt_output.setText(String.join(" ", cmd) + "\n");
        final Process p;
        try {
            // Merging stderr into stdout lets the one reader below show iperf3's errors too, and
            // keeps an unread stderr pipe from filling.
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            // The buttons are left as they were, so Start can be pressed again.
            println("iperf3 cannot be started: " + e.getMessage());
            return;
        }
        // Stored only after a successful launch.
        process = p;
        btn_start.setEnabled(false);
        btn_stop.setEnabled(true);
        // readLine returns null once iperf3 closes its output, normally when it exits or is
        // destroyed; only then does waitFor collect the exit code. A destroy during a read can
        // instead end in the IOException branch.
        new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    println(line);
                }
                int rc = p.waitFor();
                // 126/127: the shell-style "cannot run" codes stdbuf gives for a missing iperf3
                println(rc == 126 || rc == 127 ? "iperf3 cannot be started (exit code " + rc + ")" : "iperf3 ended (exit code " + rc + ")");
            } catch (IOException | InterruptedException e) {
                println("iperf3 stopped");
            }
            // Runs after both the normal and the exception path, so Start comes back however the
            // process ended.
            SwingUtilities.invokeLater(() -> {
                btn_start.setEnabled(true);
                btn_stop.setEnabled(false);
            });
        }).start();
    }

    /** Ends a running iperf3. */
    void stop() {
        // Clearing the field makes a second call, such as windowClosed after the Stop button, do
        // nothing. The reader thread sees the destroyed process end and resets the buttons.
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
