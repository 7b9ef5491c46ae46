/*
 * Asks the user for either a readable local file or a well-formed URL, and hands back the chosen
 * text after OK. Two radio buttons pick the source and enable the matching text field. Every radio
 * click, text edit or file-dialog pick runs checkInput, which revalidates the active source. It
 * then updates the field decorations, the title-area error message and the OK button from the
 * validPhysicalFile and validURL flags. okPressed copies the trimmed text of the active field into
 * file, which callers read through getFile once the dialog has closed.
 */
package brilato.gdmp.gui.dialog;

import brilato.gdmp.gui.icons.Icons;
import brilato.gdmp.gui.l10n.Messages;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class OpenGDMPDialog extends TitleAreaDialog
{	
	private static final String PLUGIN_ID = "brilato.gdmp.gui";
	
	private static final String DIALOG_CLASS_SHELL = "DialogClassShell";
	
	/**
	 * Gap in pixels between a decoration image and its text field.
	 */
	private static final int DECORATOR_MARGIN = 2;

	private Composite container;
	
	private Button fileButton;
	private Text fileText;
	private ControlDecoration fileTextControlDecoration;
	private Button selectButton;
	private Button urlButton;
	private Text urlText;
	private ControlDecoration urlTextControlDecoration;
	
	/**
	 * Validation results. Each is recomputed only while its source is active, so the other keeps
	 * its last value: false from setInput until it is first checked.
	 */
	private boolean validPhysicalFile;
	private boolean validURL;
	
	/**
	 * Stays null until OK is pressed.
	 */
	private String file;
	
	@Inject@Translation private Messages messages;
	@Inject@Translation private Icons icons;
	
	@Inject
	private IStylingEngine engine;

	@Inject
	public OpenGDMPDialog(
			@Named(IServiceConstants.ACTIVE_SHELL) Shell shell)
	{
		super(shell);
	}

	/**
	 * No listener runs during this method, since setInput's programmatic Button.setSelection sends
	 * no selection event and no text changes. The first checkInput comes from
	 * createButtonsForButtonBar, after the decorations and the OK button exist.
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		this.container = (Composite) super.createDialogArea(parent);
		
		GridLayoutFactory.swtDefaults().applyTo(this.container);
		
		styleDialog();
		createControls();
		hookListeners();
		decorateControls();
		setInput();
		
		return this.container;
	}

	private void styleDialog()
	{
		this.engine.setClassname(getShell(), DIALOG_CLASS_SHELL);
		
		getShell().setText(this.messages.select_gdmp);
		
		setTitleImage(ResourceManager.getPluginImage(PLUGIN_ID, 
													 this.icons.select_gdmp));

		setTitle(this.messages.select_gdmp);
		
		setMessage(this.messages.select_gdmp_to_open, 
				   IMessageProvider.NONE);
		
	}
	
	private void createControls()
	{
		// Replaces the layout set in createDialogArea with zero-margin defaults. The inner
		// composite supplies two columns and 10-pixel margins: the radios and the URL field span
		// both columns, while the file field shares a row with the select button.
		GridLayoutFactory.fillDefaults().applyTo(this.container);
		Composite composite = new Composite(this.container, SWT.NONE);
		GridDataFactory.fillDefaults()
					   .grab(true, true)
					   .applyTo(composite);
		GridLayoutFactory.swtDefaults()
						 .numColumns(2)
						 .equalWidth(false)
						 .margins(10, 10)
						 .applyTo(composite);
		
		this.fileButton = new Button(composite, SWT.RADIO);
		this.fileButton.setText(this.messages.file);
		GridDataFactory.swtDefaults()
					   .align(SWT.FILL, SWT.CENTER)
					   .span(2, 0)
					   .grab(true, false)
					   .applyTo(this.fileButton);
		
		this.fileText = new Text(composite, SWT.BORDER);
		GridDataFactory.swtDefaults()
					   .align(SWT.FILL, SWT.CENTER)
					   .grab(true, false)
					   .applyTo(this.fileText);
		
		this.selectButton = new Button(composite, SWT.PUSH);
		this.selectButton.setText(this.messages.button_select);
		GridDataFactory.swtDefaults()
					   .align(SWT.END, SWT.CENTER)
					   .applyTo(this.selectButton);
		
		this.urlButton = new Button(composite, SWT.RADIO);
		this.urlButton.setText(this.messages.url);
		GridDataFactory.swtDefaults()
					   .align(SWT.FILL, SWT.CENTER)
					   .span(2, 0)
					   .grab(true, false)
					   .applyTo(this.urlButton);
		
		this.urlText = new Text(composite, SWT.BORDER);
		GridDataFactory.swtDefaults()
					   .align(SWT.FILL, SWT.CENTER)
					   .span(2, 0)
					   .grab(true, false)
					   .applyTo(this.urlText);
	}
	
	private void hookListeners()
	{
		hookFileTypeListeners();
		hookLocalFileListeners();
		hookRemoteFileListeners();
	}
	
	private void hookFileTypeListeners()
	{
		SelectionAdapter fileTypeListener = new SelectionAdapter()
		{
			// One listener serves both radios. It reads fileButton alone because radios in the
			// same parent are exclusive.
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				boolean fileSelected = OpenGDMPDialog.this.fileButton
										.getSelection();
				OpenGDMPDialog.this.fileText.setEnabled(fileSelected);
				OpenGDMPDialog.this.selectButton.setEnabled(fileSelected);
				OpenGDMPDialog.this.urlText.setEnabled(!fileSelected);
				
				checkInput();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		};
		
		this.fileButton.addSelectionListener(fileTypeListener);
		this.urlButton.addSelectionListener(fileTypeListener);
	}
	
	/**
	 * The flags are computed first, because the decorations, the message and the OK button all
	 * read them.
	 */
	private void checkInput()
	{
		controlInputState();
		controlTextDecorationsState();
		controlDialogMessage();
		configureButtons();
	}

	private void controlInputState()
	{
		if (this.fileButton.getSelection())
		{
			checkValidFile();
		}
		else
		{
			checkValidURL();
		}
	}
	
	/**
	 * The path is trimmed. Empty text or a directory fails isFile, so either counts as invalid.
	 */
	private void checkValidFile()
	{
		String fileName = this.fileText.getText().trim();
		File file = new File(fileName);
		this.validPhysicalFile = file.isFile() && file.canRead();
	}
	
	private void checkValidURL()
	{
		String url = this.urlText.getText().trim();
		this.validURL = isValidURL(url);
	}
	
	private static boolean isValidURL(String url)
	{
        URL u = null;
        try
        {
            u = new URL(url); 
        }
        catch (MalformedURLException e)
        {
            return false;
        }
        
        try
        {
            u.toURI();
        }
        catch (URISyntaxException e)
        {
            return false;
        }
        
        return true;
    }
	
	/**
	 * Both decorations are refreshed from their flags, so the inactive field can still show an
	 * error icon from its stale or initial false flag.
	 */
	private void controlTextDecorationsState()
	{
		controlFileTextControlDecorationState();
		controlURLTextControlDecorationState();
	}
	
	private void controlFileTextControlDecorationState()
	{
		configureControlDecoration(this.fileTextControlDecoration,
								   this.validPhysicalFile ? 
								   	"" : this.messages.invalid_file,
								   this.validPhysicalFile ? 
								    null : FieldDecorationRegistry.DEC_ERROR);
	}
	
	/**
	 * An empty description hides the decoration; otherwise decorationId is looked up in the shared
	 * registry for its image. Callers pass a null id only together with an empty description, so
	 * null is never looked up.
	 */
	private static void configureControlDecoration(
							ControlDecoration controlDecoration,
							String description,
							String decorationId)
	{
		controlDecoration.setDescriptionText(description);
		if (description.isEmpty())
		{
			controlDecoration.hide();
		}
		else
		{
			FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault()
										.getFieldDecoration(decorationId);
			controlDecoration.setImage(
					fieldDecoration.getImage());
			controlDecoration.show();
		}
		
	}
	
	private void controlURLTextControlDecorationState()
	{
		configureControlDecoration(this.urlTextControlDecoration,
								this.validURL ? "" : this.messages.invalid_url,
								this.validURL ?
								null : FieldDecorationRegistry.DEC_ERROR);
		
	}
	
	/**
	 * setErrorMessage(null) clears the error and lets the title area show the message set in
	 * styleDialog again.
	 */
	private void controlDialogMessage()
	{
		if (this.fileButton.getSelection())
		{
			setErrorMessage(this.validPhysicalFile ?
							null : this.messages.invalid_file);
		}
		else
		{
			setErrorMessage(this.validURL ?
							null : this.messages.invalid_url);
		}
	}
	
	/**
	 * There is no null check here; the OK button exists from createButtonsForButtonBar onward,
	 * which is the first caller of checkInput.
	 */
	private void configureButtons()
	{
		getButton(IDialogConstants.OK_ID)
			.setEnabled(this.fileButton.getSelection() ? 
						this.validPhysicalFile : this.validURL);
	}
	
	private void hookLocalFileListeners()
	{
		this.fileText.addModifyListener(e -> checkInput());
		this.selectButton.addListener(SWT.Selection, 
									  e -> 
									  {
									  	  FileDialog dialog = 
									  		configRequestFileDialog();
									  	  // open returns null on cancel, which leaves the text
									  	  // unchanged. setText fires the modify listener, so a
									  	  // picked file is revalidated.
									  	  String fileName = dialog.open();
									  	  if (null != fileName)
									  	  {
									  		  this.fileText.setText(fileName);
									  	  }
									  });
	}

	/**
	 * The filter label and the extension pattern both come from the localized messages.
	 */
	private FileDialog configRequestFileDialog()
	{
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);		
		fileDialog.setFilterNames(new String[] { this.messages.app_files });
		fileDialog.setFilterExtensions(new String[] { this.messages.app_valid_files });
		
		return fileDialog;
	}
	private void hookRemoteFileListeners()
	{
		this.urlText.addModifyListener(e -> checkInput());
	}
	
	private void decorateControls()
	{
		this.fileTextControlDecoration = 
			createTextControlDecorator(this.fileText);
		this.urlTextControlDecoration = 
			createTextControlDecorator(this.urlText);
	}
	
	/**
	 * The decoration sits at the text field's top-left corner.
	 */
	private static ControlDecoration createTextControlDecorator(Text text)
	{
		ControlDecoration controlDecoration = 
			new ControlDecoration(text, 
								  SWT.TOP | SWT.LEFT);
		controlDecoration.setMarginWidth(DECORATOR_MARGIN);
		
		return controlDecoration;
	}

	/**
	 * The dialog starts in file mode. The programmatic setSelection fires no listener, so the URL
	 * field is disabled by hand here.
	 */
	private void setInput()
	{
		this.validPhysicalFile = false;
		this.validURL = false;
		this.fileButton.setSelection(true);
		this.urlText.setEnabled(false);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, 
					 IDialogConstants.OK_ID, 
					 this.messages.button_ok,
					 true);
		createButton(parent, 
					 IDialogConstants.CANCEL_ID, 
					 this.messages.button_cancel,
					 false);
		// First validation, run once the OK button exists. With an empty file field it disables OK
		// and shows invalid_file.
		checkInput();
	}
	
	@Override
	protected void okPressed()
	{
		// The active field is read again rather than a cached value, and the trimmed text is
		// stored before super.okPressed sets the OK return code and closes.
		this.file = (this.fileButton.getSelection() ? 
					this.fileText.getText() : 
					this.urlText.getText()).trim();
		super.okPressed();
	}
	
	public String getFile()
	{
		return this.file;
	}
}
