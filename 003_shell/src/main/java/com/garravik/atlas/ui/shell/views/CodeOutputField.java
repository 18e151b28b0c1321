/*
 * Shows one evaluated console command and its result as two read-only StyledText widgets, and lets
 * the user rerun the command by clicking a link-styled hint. The command area reads the shared
 * CodeSegment's status on every hover, and updateCodeOutputField reads status and result to
 * recolour the command lines, fill the output and mark failures; update() also triggers that
 * refresh. A rerun hands the command text to the console's input field rather than changing this
 * widget. Each refresh scrolls the console output to the bottom and re-lays out the whole shell.
 */
package com.garravik.atlas.ui.shell.views;

import com.garravik.atlas.ui.shell.FormattingUtil;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment;
import com.garravik.atlas.ui.shell.evaluator.CodeSegment.CodeSegmentStatus;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A GUI component to show an input command and its result.
 * 
 * @see AtlasConsoleView
 */
public class CodeOutputField extends Composite {

    /**
     * Shared with the evaluator; its status and result are read on every hover and refresh, and
     * updateCodeOutputField can overwrite its result.
     */
    private final CodeSegment codeSegment;
    private final StyledText cmdField;
    
    private StyledText cmdOutputField = null;
    
    /**
     * Created on the given parent, so it sits beside this composite rather than inside it; both
     * the command area and the output field live under it.
     */
    private Composite parentContainer = null;
    /**
     * Two-column grid whose only child, cmdField, spans both columns; its background is set to the
     * completed colour once the segment leaves the queued and running states.
     */
    private Composite cmdFieldContainer = null;
    
    private final AtlasConsoleView atlasConsoleView;
    
    public CodeOutputField(Composite parent, CodeSegment codeSegment, AtlasConsoleView atlasConsoleView) {
        super(parent, SWT.NONE);
        
        this.atlasConsoleView = atlasConsoleView;
        this.setBackground(FormattingUtil.INSTANCE().getColWhite());
        
        parentContainer = new Composite(parent, SWT.NONE);
        this.codeSegment = codeSegment;
        
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout gl = new GridLayout();
        gl.numColumns = 1;
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        gl.marginBottom = 1;
        gl.marginTop = 1;
        this.setLayout(gl);

        parentContainer.setLayout(gl);
        parentContainer.setBackground(FormattingUtil.INSTANCE().getColWhite());
        parentContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        cmdFieldContainer = new Composite(parentContainer, SWT.NONE);
        GridLayout cmdFieldContainerGl = new GridLayout();
        cmdFieldContainerGl.numColumns = 2;
        FormattingUtil.initializeMarginsToZero(cmdFieldContainerGl);
        cmdFieldContainer.setLayout(cmdFieldContainerGl);
        cmdFieldContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        //show the command used to generate the output
        cmdField = new StyledText(cmdFieldContainer, SWT.NONE);
        cmdField.setCaret(new Caret(cmdField, SWT.NONE));
        cmdField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        // The command is framed by newlines, so a one-line command fills exactly three lines; the
        // setLineBackground calls in this class colour the first three lines.
        cmdField.setText(getFormattedCommand());
        cmdField.setEditable(false);
        cmdField.setFont(this.atlasConsoleView.getFont());
        this.atlasConsoleView.hookFontChangeByZoomGestureListener(cmdField);

        //add mouse over listener, then add the "click to rerun the command" aspect to it as well
        cmdField.addListener(SWT.MouseEnter, new Listener() {
            @Override
            public void handleEvent(Event event) {
                //a command can only be re-run once it is neither queued nor in progress
                CodeSegmentStatus status = codeSegment.getStatus();
                if (status != CodeSegmentStatus.INPROC && status != CodeSegmentStatus.QUEUED) {
                    // Offset where the hint will start; for example command "ls" gives text
                    // "\nls\n", four chars, so the styled hint begins at offset 4.
                    int start = cmdField.getCharCount();
                    cmdField.append(FormattingUtil.RERUN_CMD_HELP_TEXT);
                    StyleRange sr = new StyleRange(start, FormattingUtil.RERUN_CMD_HELP_TEXT_LEN, null, null, SWT.ITALIC);
                    sr.underline = true;
                    // This link-style underline is the marker that mouseUp checks to decide that a
                    // click landed on the hint.
                    sr.underlineStyle = SWT.UNDERLINE_LINK;
                    cmdField.setStyleRange(sr);
                }
            }
        });
        cmdField.addListener(SWT.MouseExit, new Listener() {
            @Override
            public void handleEvent(Event event) {
                //a command can only be re-run once it is neither queued nor in progress
                CodeSegmentStatus status = codeSegment.getStatus();
                if (status != CodeSegmentStatus.INPROC && status != CodeSegmentStatus.QUEUED) {
                    // Replacing the whole text drops the appended hint and its style range; the
                    // completed colour is then applied to the first three lines.
                    cmdField.setText(getFormattedCommand());
                    cmdField.setLineBackground(0, 3, FormattingUtil.INSTANCE().getColCompCodeBkg());
                }
            }
        });
        
        //need to handle clicks as well
        cmdField.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Ignores a click delivered after the field has been disposed.
                if(cmdField == null || cmdField.isDisposed()){
                    return;
                }
                try {
                    Point location = new Point(e.x, e.y);
                    // Clicks past the last character make this throw IllegalArgumentException, and
                    // the catch below turns such clicks into no-ops.
                    int offset = cmdField.getOffsetAtLocation(location);
                    StyleRange sr = cmdField.getStyleRangeAtOffset(offset);
                    // Only the rerun hint carries a link-style underline, so clicks on the command
                    // text itself do nothing.
                    if (sr != null && sr.underline && sr.underlineStyle == SWT.UNDERLINE_LINK) {
                        String command = codeSegment.getCommand();
                        // Hands the stored command to the console's input field for evaluation;
                        // this widget is not changed here.
                        atlasConsoleView.getInputCmdField().evaluate(command);
                    }
                } catch (IllegalArgumentException ex) {
                    //this exception can happen when there are no more char into the cmd field
                }
            }

            @Override
            public void mouseDown(MouseEvent e) {
                //do nothing
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                //do nothing
            }
        });
        
        //show the results of the command
        cmdOutputField = new StyledText(parentContainer, SWT.NONE);
        cmdOutputField.setCaret(new Caret(cmdOutputField, SWT.NONE));

        cmdOutputField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        cmdOutputField.setEditable(false);
        cmdOutputField.setFont(this.atlasConsoleView.getFont());
        this.atlasConsoleView.hookFontChangeByZoomGestureListener(cmdOutputField);

        // The widget background starts as the running colour; the refresh below then sets per-line
        // backgrounds on top of it according to the status.
        cmdField.setBackground(FormattingUtil.INSTANCE().getColRunningCodeBkg());

        // Fills the output once at construction, so a segment that has already finished shows its
        // result immediately.
        updateCodeOutputField();
        
        //add listeners for all the composites and components included in this objects
        this.atlasConsoleView.addGlobalKeyListenerRec(parentContainer);
    }

    /**
     * Passes a font change on to both text fields, since they were given the console font directly
     * and SWT does not push a parent's font to its children.
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        cmdField.setFont(font);
        cmdOutputField.setFont(font);
    }

    /**
     * Any SWT update() of this widget also rereads the segment and refreshes the display.
     */
    @Override
    public void update() {
        super.update();
        updateCodeOutputField();
    }

    /**
     * Redraws from the segment's current status: a queued or running segment only gets the running
     * line colour and keeps whatever output is shown, while any other status writes the result and
     * recolours.
     */
    public void updateCodeOutputField() {
        CodeSegmentStatus status = codeSegment.getStatus();
        if (status == CodeSegmentStatus.INPROC || status == CodeSegmentStatus.QUEUED) {
            cmdField.setLineBackground(0, 3, FormattingUtil.INSTANCE().getColRunningCodeBkg());
        } else {
            
            if(status == CodeSegmentStatus.TERMINATED){
                // A terminated segment has its result replaced by the fixed termination message,
                // so the segment itself is changed, not only the display.
                codeSegment.setResult(FormattingUtil.TERMINATED_MSG);
            }
            
            cmdOutputField.setText(codeSegment.getResult());

            //reset color
            cmdField.setLineBackground(0, 3, FormattingUtil.INSTANCE().getColCompCodeBkg());
            
            //color code any error response
            if (status == CodeSegmentStatus.FAILURE || status == CodeSegmentStatus.TERMINATED) {
                // Covers the whole result, from offset 0 for its full length, in the error colour
                // and italics; it is applied after setText so the range matches the new text.
                StyleRange range = new StyleRange(0, codeSegment.getResult().length(),
                        FormattingUtil.INSTANCE().getColErrorForeGround(), null, SWT.ITALIC);
                cmdOutputField.setStyleRange(range);
            }
            
            cmdFieldContainer.setBackground(FormattingUtil.INSTANCE().getColCompCodeBkg());

        }

        //scroll to the bottom, where the last results will be
        atlasConsoleView.getConsoleOutput().scrollToBottom();

        // Lays out the entire shell and all descendants, since a new result can change this
        // widget's height.
        parentContainer.getShell().layout(true, true);
    }

    /**
     * Frames the command with a leading and trailing newline; command "x" gives "\nx\n", three
     * lines with the command in the middle.
     */
    private String getFormattedCommand(){
        StringBuilder builder = new StringBuilder();
        builder.append('\n');
        builder.append(codeSegment.getCommand());
        builder.append('\n');
        return builder.toString();
    }
    
    /**
     * Plain-text form: the framed command, a newline, the shown output and two newlines; command
     * "a" with output "b" gives "\na\n\nb\n\n".
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append(getFormattedCommand());
        builder.append('\n');
        builder.append(cmdOutputField.getText());
        builder.append('\n');
        builder.append('\n');
        return builder.toString();
    }

    public CodeSegment getCodeSegment() {
        return codeSegment;
    }
    
}
