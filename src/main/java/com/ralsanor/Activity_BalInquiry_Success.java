/*
 * Shows the outcome of an AEPS balance inquiry as an on-screen receipt and lets the user save,
 * share or print it. onCreate copies the intent extras into string fields, fills the receipt views
 * from them and shows a success or failure dialog chosen by response code "00". The save and share
 * handlers snapshot the receipt layout into a PNG under the public Pictures directory. The print
 * handlers either render an HTML receipt in an off-screen WebView for the Android print framework,
 * or build printer text and send it to an RD service through a POSTAUTH intent whose reply returns
 * in onActivityResult. The field values set in onCreate feed every receipt format.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;
import com.printer.escpos.ReceiptPrinter;
import dialog.alert.core.AlertBuilder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen reached after a balance-inquiry confirmation; its fields hold the transaction data that
 * every receipt path reads after onCreate has run.
 */
public class Activity_BalInquiry_Success extends android.support.v7.app.AppCompatActivity {

	private TextView stanView;
	private TextView rrnView;
	private TextView uidaiAuthCodeView;
	private TextView agentIdView;
	private TextView terminalIdView;
	private TextView atmReqIdView;
	private TextView responseMessageView;
	private TextView responseCodeView;
	private LinearLayout receiptLayout;
	private ImageButton favoriteButton;
	private ImageButton saveButton;
	private ImageButton shareButton;
	private ImageButton printButton;
	private AepsUtils utils;
	/**
	 * Initialised to empty strings so the fields are non-null even when onCreate skips the extras
	 * block; onCreate overwrites them from the intent.
	 */
	private String adhaarNo = "", amount = "", bankId = "", responseCode = "",stan="",rrn="",uidaiAuthCode="",responseMessage="",atmReqId="",
			bankName = "", bankUrl = "", deviceInfo = "", trnDate = "", trnId = "",receiptPath="",receiptFileName = "",bcName="",bcLocation="",agentId="",terminalId="",postAuthResult="";
	private int serviceType;
	/**
	 * Device type 3 is the only value that makes the print button offer a choice between a PDF and
	 * an RD-service print.
	 */
	private int deviceType;
	/**
	 * deviceName and macAddress are assigned straight from the extras without defaultIfEmpty, and
	 * are passed to the printer text builder as given.
	 */
	private String deviceName = "", macAddress = "", accBalanceLine = "",maskedAadhaarNo = "", trnStatus = "", accBalance = "";
	private TextView aadhaarView;
	private TextView trnDateView;
	private TextView bankNameView;
	private TextView serviceTypeView;
	private TextView messageView;
	private TextView accBalView;
	private TextView trnStatusView;
	private TextView bcNameView;
	private TextView bcLocationView;
	/**
	 * Holds the text returned by the receipt printer builder; null there means the build failed.
	 */
	private String printerText = "";
	/**
	 * Off-screen WebView that carries the HTML receipt until its page finishes loading and is
	 * handed to the print framework.
	 */
	private WebView receiptWebView;






	/**
	 * Binds the views, fills them from the extras when the confirmation marker is present, and
	 * wires the save, share and print buttons in every case.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balinquiry_success);



		// Must run before the extras are read, because it also creates utils, which every
		// defaultIfEmpty and formatting call below depends on.
		bindViews();

		Bundle bundle = getIntent().getExtras();
		// The extras are read only when this marker key is present; otherwise the fields stay
		// empty, the views keep their layout defaults and no dialog is shown.
		if (bundle != null && bundle.containsKey("FromBalInquiryConfirm")) {


			this.adhaarNo = utils.defaultIfEmpty((String) bundle
					.get("UserAdhaarNo"));
			this.maskedAadhaarNo = utils.defaultIfEmpty((String) bundle
					.get("UserMaskedAdhaarNo"));
			this.amount = utils.defaultIfEmpty((String) bundle.get("UserAmount"));
			this.bankId = utils.defaultIfEmpty((String) bundle
					.get("SelectedBankId"));
			this.deviceInfo = utils.defaultIfEmpty((String) bundle
					.get("SecugenDeviceInfo"));
			// The boxed Integer is turned into a string and passed through defaultIfEmpty before
			// parsing, so serviceType ends up as a primitive int.
			this.serviceType = Integer.parseInt(utils
					.defaultIfEmpty(String.valueOf(((Integer) bundle
							.get("ServiceType")))));

			this.bankName = utils.defaultIfEmpty((String) bundle
					.get("SelectedBankName"));
			this.trnDate = utils.defaultIfEmpty((String) bundle
					.get("TrnDate"));
			this.trnId = utils.defaultIfEmpty((String) bundle.get("TrnId"));
			this.bankUrl = utils.defaultIfEmpty((String) bundle
					.get("SelectedBankUrl"));
			this.responseCode = utils.defaultIfEmpty((String) bundle
					.get("ResponseCode"));
			this.responseMessage = utils.defaultIfEmpty((String) bundle
					.get("ResponseMessage"));
			this.stan =utils.defaultIfEmpty((String) bundle.get("KEY_STAN"));
			this.rrn =utils.defaultIfEmpty((String) bundle.get("KEY_RRN"));
			this.uidaiAuthCode =utils.defaultIfEmpty((String) bundle.get("KEY_UIDAIAUTHCODE"));
			this.accBalance =utils.defaultIfEmpty((String) bundle.get("KEY_ACC_BALANCE"));
			this.atmReqId = utils.defaultIfEmpty((String) bundle.get("KEY_MATMREQID"));
			this.bcName = utils.defaultIfEmpty((String) bundle.get("KEY_BCName"));
			this.bcLocation = utils.defaultIfEmpty((String) bundle.get("KEY_BCLocation"));
			this.agentId = utils.defaultIfEmpty((String) bundle.get("KEY_AgentID"));
			this.terminalId = utils.defaultIfEmpty((String) bundle.get("KEY_TerminalID"));
			this.deviceType = (Integer) bundle.get("KEY_DEVICE_TYPE");
			this.deviceName = (String) bundle.get("DeviceName");
			this.macAddress = (String) bundle.get("MacAddress");
			aadhaarView.setText(maskedAadhaarNo);
			// Only service type 1 gets a label; for any other value the service type view keeps
			// its layout text.
			if(serviceType == 1) {
				serviceTypeView.setText(R.string.balance_inquiry);
			}
			trnDateView.setText(utils.convertDateTimeToUs(trnDate));
			bankNameView.setText(bankName);
			bcNameView.setText(bcName);
			bcLocationView.setText(bcLocation);
			agentIdView.setText(agentId);
			terminalIdView.setText(terminalId);
			stanView.setText(stan);
			rrnView.setText(rrn);
			uidaiAuthCodeView.setText(uidaiAuthCode);
			// Balance rule repeated in every receipt format: with code "00" the formatted balance
			// is shown; otherwise a balance that formats to "0.00" is shown as "-", and any other
			// value, for example "150.00", is shown as is.
			if(responseCode.equalsIgnoreCase("00")){
				accBalView.setText(utils.formatAmount(accBalance));
			}
			else {
				if(utils.formatAmount(accBalance).equalsIgnoreCase("0.00")){
					accBalView.setText("-");
				}
				else {
					accBalView.setText(utils.formatAmount(accBalance));

				}
			}
			atmReqIdView.setText(atmReqId);
			responseCodeView.setText(responseCode);
			responseMessageView.setText(responseMessage);
			// Any response code other than "00", regardless of letter case, is reported as a
			// decline.
			if(responseCode.equalsIgnoreCase("00")){
				trnStatusView.setText("Success");
			}
			else {
				trnStatusView.setText("Decline");
			}
			// Read back from the view so the printed and HTML receipts use the same status word
			// that the screen shows.
			trnStatus = trnStatusView.getText().toString();
			messageView.setText(responseMessage);



			// The dialog title follows the same "00" test as the status text, and the message is
			// the response message from the extras.
			if (responseCode.equalsIgnoreCase("00")) {
				utils.showOkDialog("Success", responseMessage, Activity_BalInquiry_Success.this);
			} else {
				utils.showOkDialog("Failure", responseMessage, Activity_BalInquiry_Success.this);


			}
		}

		saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	saveReceipt();
            }
        });
		shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	shareReceipt();
            }
        });
		printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// For device type 3 a dialog lets the user pick the HTML/PDF route or the
				// RD-service print; all other device types go straight to the print framework.
				if(deviceType == 3) {
					final AlertBuilder builder = new AlertBuilder(Activity_BalInquiry_Success.this);
					builder.setTitle("Select");
					builder.setMessage("Select Print Option.");
					builder.setPositiveButton("PDF", new View.OnClickListener() {
						   @Override
						   public void onClick(View v) {
							   builder.dismiss();
							   printContentRBL(receiptWebView);
						}
					   });
						builder.setNegativeButton("Print", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							builder.dismiss();
								printViaRdService();
						}
					   });
					builder.show();
				}
				else{
					printContentRBL(receiptWebView);
				}
            }
        });


	}

	/**
	 * Builds a plain-text receipt with ReceiptPrinter, line by line, and hands it to an RD service
	 * by a POSTAUTH intent; a failed build shows the printer error as a toast instead. Exceptions
	 * are only logged.
	 */
	private void printViaRdService() {
		try{
			ReceiptPrinter printer = new ReceiptPrinter(true);
			printer.clear();
			// Every line is added with the same format byte 0x0f and starts with a newline, so
			// each addText call prints as its own line.
			printer.addText((byte) 0x0f,"\n" + "Note : Pls do not pay any charges/");
			printer.addText((byte) 0x0f,"\n" + "fee for this txn");
			printer.addText((byte) 0x0f,"\n" + "Response Message : ");
			// long values are printed in lines of 42 characters
			for (int i = 0; i <= this.responseMessage.length() / 42; i++) {
				// Chunk i covers characters [42*i, 42*(i+1)), cut off at the length; for a
				// 100-character message the loop runs for i = 0, 1, 2 and prints [0,42), [42,84)
				// and [84,100). An empty message or one whose length is an exact multiple of 42
				// ends with an empty chunk, which prints as a blank line.
				int k = 42*i;
				int n = 42*(i+1);
				if(n > this.responseMessage.length()){
					n = this.responseMessage.length();
				}
				if(i == 0) {
					printer.addText((byte) 0x0f, "\n" + this.responseMessage.substring(k, n));
				}
				else {
					printer.addText((byte) 0x0f, "\n" + this.responseMessage.substring(k, n));
				}
			}
			// Same balance rule as the on-screen receipt: "-" only for a non-"00" code whose
			// balance formats to "0.00".
			if(responseCode.equalsIgnoreCase("00")){
				printer.addText((byte) 0x0f,"\n" + "A/C Balance : " +utils.formatAmount(accBalance));
			}
			else {
				if(utils.formatAmount(accBalance).equalsIgnoreCase("0.00")){
					printer.addText((byte) 0x0f,"\n" + "A/C Balance : " +"-");
				}
				else {
					printer.addText((byte) 0x0f,"\n" + "A/C Balance : " +utils.formatAmount(accBalance));
				}
			}
			printer.addText((byte) 0x0f,"\n" + "Response Code : " +responseCode);
			printer.addText((byte) 0x0f,"\n" + "Transaction Amount : " +amount);
			printer.addText((byte) 0x0f,"\n" + "Transaction Status : " +trnStatus);
			printer.addText((byte) 0x0f,"\n" + "UIDAI Auth. Code : ");
			printer.addText((byte) 0x0f,"\n" + uidaiAuthCode);
			printer.addText((byte) 0x0f,"\n" + "Aadhaar No : " + maskedAadhaarNo);
			printer.addText((byte) 0x0f,"\n" + "STAN : " +stan);
			printer.addText((byte) 0x0f,"\n" + "BC Location : " +bcLocation);
			printer.addText((byte) 0x0f,"\n" + "mATM Req ID : " +atmReqId);
			printer.addText((byte) 0x0f,"\n" + "BC Name : ");
			// BC name is wrapped with the same 42-character chunking as the response message.
			for (int i = 0; i <= this.bcName.length() / 42; i++) {
				int k = 42*i;
				int n = 42*(i+1);
				if(n > this.bcName.length()){
					n = this.bcName.length();
				}
				if(i == 0) {
					printer.addText((byte) 0x0f, "\n" + this.bcName.substring(k, n));
				}
				else {
					printer.addText((byte) 0x0f, "\n" + this.bcName.substring(k, n));
				}
			}
			printer.addText((byte) 0x0f,"\n" + "RRN : " +rrn);
			printer.addText((byte) 0x0f,"\n" + "Terminal ID : " +terminalId);
			printer.addText((byte) 0x0f,"\n" + "Date & Time : " +utils.convertDateTimeToUs(trnDate));
			printer.addText((byte) 0x0f,"\n" + "Agent Id : " +agentId);
			// The firm name is read from utils at print time rather than from the extras, and is
			// wrapped in 42-character lines.
			String firmName=utils.getFirmName(this);
			for (int i = 0; i <= firmName.length() / 42; i++) {
				int k = 42*i;
				int n = 42*(i+1);
				if(n > firmName.length()){
					n = firmName.length();
				}
				if(i == 0) {
					printer.addText((byte) 0x0f, "\n" + firmName.substring(k, n));
				}
				else {
					printer.addText((byte) 0x0f, "\n" + firmName.substring(k, n));
				}
			}
			printer.addText((byte) 0x0f,"\n" + "FirmName : ");
			// printerText is assigned twice; the value from buildTextPrint is the one that is
			// checked and sent.
			printerText = printer.buildResourceBmpXml(this,R.drawable.egram_logo,
					"abc", deviceName, macAddress);
			printerText = printer.buildTextPrint("abc", deviceName, macAddress);
			// A null result means the printer builder failed, so its last error code is turned
			// into a readable message instead of starting the intent.
			if(printerText == null){
				Toast.makeText(this
						,describeErrorCode(printer.getLastError()), Toast.LENGTH_SHORT).show();
			}
			else {
				try {
					Intent iPostAuthData = new Intent(
							"in.gov.uidai.rdservice.POSTAUTH");
					iPostAuthData.putExtra("PrinterText", printerText);

					// Counts the activities that can handle the POSTAUTH action; with none, a
					// toast tells the user that no RD service is available.
					boolean isIntentSafe = this.getPackageManager()
							.queryIntentActivities(iPostAuthData,
									PackageManager.MATCH_DEFAULT_ONLY)
							.size() > 0;

					if (!isIntentSafe)
						Toast.makeText(getApplicationContext(), "No RD Service Available",
								Toast.LENGTH_SHORT).show();
					// Request code 2 is the one that onActivityResult handles to read the PostAuth
					// reply.
					startActivityForResult(iPostAuthData, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Builds an HTML receipt from the current fields and loads it into a new off-screen WebView;
	 * printing starts only from onPageFinished, once the page has loaded.
	 */
	public void printContentRBL(View source) {
		String firmName=utils.getFirmName(this);
		String dateTittle= "Date & Time : "+utils.convertDateTimeToUs(trnDate);
		String terminalIdTittle= "Terminal ID : "+terminalId;
		String agentTittle="Agent Id : "+agentId;
		String bcNameTittle="BC Name : "+bcName;
		String bcLocation_tittle="BC Location : "+bcLocation;
		String maskedAadharTittle="Aadhaar No : "+maskedAadhaarNo;
		String rrnTittle="RRN : "+rrn;
		String stanTittle="STAN : "+stan;
		String matm_ReqIdTittle="mATM Req ID : "+atmReqId;
		String uidaiAuthCodeTittle="UIDAI Auth. Code : "+uidaiAuthCode;
		String trnStatusTittle="Transaction Status : "+trnStatus;
		String amountTittle="Transaction Amount : "+amount;

		// The result is kept in the accBalanceLine field and follows the same "00" and "0.00" rule
		// as the screen and the printed text.
		if(responseCode.equalsIgnoreCase("00")){
			accBalanceLine =  "A/C Balance : "+utils.formatAmount(accBalance);
		}
		else {
			if(utils.formatAmount(accBalance).equalsIgnoreCase("0.00")){
				accBalanceLine =  "A/C Balance : - ";
			}
			else {
				accBalanceLine =  "A/C Balance : "+utils.formatAmount(accBalance);
			}

		}
		String resCodeTittle="Response Code : "+responseCode;
		String resMessageTittle="Response Message : "+responseMessage;
		WebView wv = new WebView(this);

		// Returning false lets the WebView load any link itself instead of passing it to another
		// app.
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			// Printing waits for this callback so the print adapter is built from a fully loaded
			// page; the field reference is then cleared.
			@Override
			public void onPageFinished(WebView view, String url) {
				printWebView(view);
				receiptWebView = null;
			}
		});

		// The receipt logo URL comes from utils; when it is null or empty the app launcher icon
		// from the package resources is used.
		String receiptLogoUrl = utils.getReceiptLogoUrl(this);
		String receiptLogoSrc = receiptLogoUrl;
		if (receiptLogoSrc == null || receiptLogoSrc.equals("")) {
			receiptLogoSrc = "file:///android_res/mipmap/ic_launcher.png";
		}

		// Every field value and the logo source go through TextUtils.htmlEncode, so characters
		// such as < or & in a response message show as text instead of changing the markup.
		String html = "<html><body style=\"border:3px; border-style:solid; border-color:#000000; padding: 5em;\">"
				+ "<img src=\""+ TextUtils.htmlEncode(receiptLogoSrc) + "\" height=100 width=200  hspace=100/>"
				+"<img src=file:///android_asset/rbl_logo.png"+"   height=100 width=200/>"
				+ "</br>"
				+ "</br>"+"<table  width=800px >" + "<th style=margin-top: 5px;><b style=font-size:20px;>"
				+ TextUtils.htmlEncode(String.valueOf(firmName))+ "</br>" + "</th></table>"
				+"<hr width=100% color=blue>"+"</br>" +"<table  width=800px >" + "<th style=margin-top: 5px;><b style=font-size:20px;>" +"Customer Copy - AEPS Balance Inquiry"
				+"</b><?br>" +"</th></table>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(dateTittle)+"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(terminalIdTittle)+"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(agentTittle)+"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(bcNameTittle)+"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(bcLocation_tittle)+"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(maskedAadharTittle)+"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(rrnTittle)+"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(stanTittle)+"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(matm_ReqIdTittle)+"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(uidaiAuthCodeTittle)+"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(trnStatusTittle)+"</p>"
				+"<p style=font-size:15px;>"+ TextUtils.htmlEncode(amountTittle) +"</p>"
				+"<p style=font-size:15px;>"+ TextUtils.htmlEncode(accBalanceLine) +"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(resCodeTittle) +"</p>"
				+"<p style=font-size:15px;>"+TextUtils.htmlEncode(resMessageTittle) +"</p>"
				+"<h3><i>"+"Note : Pls do not pay any charges/fee for this txn"+"</i></h3>"
				+"</body></html>";
		wv.loadDataWithBaseURL(null,html, "text/HTML", "UTF-8", null);
		// Keeps a reference to the WebView while it loads, so it is not lost before onPageFinished
		// fires.
		receiptWebView = wv;
	}

	/**
	 * PrintManager and createPrintDocumentAdapter need API 19 (KitKat), so older devices only get
	 * a toast.
	 */
	@SuppressLint("NewApi")
	private void printWebView(WebView webView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

				PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
				String jobName = getString(R.string.app_name) + " Document";
				// The print job is named after the app name plus " Document" and uses default
				// print attributes; any exception is logged and otherwise ignored.
				printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
			} catch (Exception e) {
				String message = e.getMessage();
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "Your Device does not have a Printer Functionality", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Snapshots the receipt layout to Pictures/aepssharereceipts/Receipt_<trnId>.png and offers it
	 * to other apps through a share chooser; without mounted external storage only a toast is
	 * shown.
	 */
	public void shareReceipt()
	{
		Boolean isSDPresent = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(isSDPresent)
		{
			File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File dir = new File(sdCard, "aepssharereceipts");
			dir.mkdirs();
			// The file name depends only on trnId, so sharing the same transaction again replaces
			// the earlier file, which is deleted first.
			String fileName = "Receipt_"+trnId+".png";
			File outFile = new File(dir, fileName);
			if(outFile.exists()){
				outFile.delete();
			}
			try {
	   			// The background drawable is set just for the snapshot, so the PNG has a filled
	   			// background, and is removed again after the chooser starts.
	   			receiptLayout.setBackground(getResources().getDrawable(R.drawable.bg));

	   			Bitmap b = renderToBitmap(receiptLayout);
	    		FileOutputStream out = new FileOutputStream(outFile);
	    		try {
	    			b.compress(Bitmap.CompressFormat.PNG, 90, out);

	    			out.flush();
	    		} finally {
	    			out.close();
	    		}
	    		Uri uri = Uri.fromFile(outFile);
		    	Intent waIntent = new Intent();
		    	waIntent.setAction(Intent.ACTION_SEND);
		    	waIntent.putExtra(Intent.EXTRA_TEXT,"Transaction Receipt");
		    	waIntent.putExtra(Intent.EXTRA_STREAM,uri);
		    	waIntent.setType("image/*");
		    	waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

	    		startActivity( Intent.createChooser(waIntent,"share via") );
	   			receiptLayout.setBackground(null);
	    	} catch (Exception e) {
	    		e.printStackTrace();
            }
		}
		else
			Toast.makeText(getApplicationContext(), "Applcaition Requires SDCard.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Saves the same receipt snapshot as sharing, but into Pictures/aepsreceipts, and records its
	 * path and file name in fields. A toast reports whether the save worked.
	 */
	public void saveReceipt()
	{
		Boolean isSDPresent = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(isSDPresent)
		{
			File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File dir = new File(sdCard, "aepsreceipts");
			dir.mkdirs();
			String fileName = "Receipt_"+trnId+".png";
			File outFile = new File(dir, fileName);
			if(outFile.exists()){
				outFile.delete();
			}
			try {
				receiptLayout.setBackground(getResources().getDrawable(R.drawable.bg));
				Bitmap b = renderToBitmap(receiptLayout);

				FileOutputStream out = new FileOutputStream(outFile);
				try {
					b.compress(Bitmap.CompressFormat.PNG, 90, out);

					out.flush();
				} finally {
					out.close();
				}
	    		// Path and name are rebuilt from the same directory and trnId used for outFile, so
	    		// they point to the file just written.
	    		receiptPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/aepsreceipts/"+"Receipt_"+trnId+".png";
	    		receiptFileName = "Receipt_" + trnId+".png";
	    		receiptLayout.setBackground(null);
				Toast.makeText(this,"Receipt Saved!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "Receipt could not be saved.", Toast.LENGTH_SHORT).show();
            }
		}
		else
			Toast.makeText(getApplicationContext(), "Applcaition Requires SDCard.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Draws the view at its current laid-out size into an ARGB_8888 bitmap; a view with zero width
	 * or height makes createBitmap throw, which the callers' try blocks catch.
	 */
	private Bitmap renderToBitmap(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		view.draw(canvas);
		return returnedBitmap;
	}

	/**
	 * Looks up every receipt view and button by id, creates the AepsUtils helper and hides the
	 * favorite button.
	 */
	private void bindViews(){
		
		 aadhaarView = (TextView) findViewById(R.id.tvUserAdharNo);
		 trnDateView = (TextView) findViewById(R.id.tvTrnDate);
		 bankNameView = (TextView) findViewById(R.id.tvBankName);
		 serviceTypeView = (TextView) findViewById(R.id.tvServiceType);
		 accBalView = (TextView) findViewById(R.id.tvAccBal);
			trnStatusView = (TextView) findViewById(R.id.tvTrnStatus);
			bcNameView = (TextView) findViewById(R.id.tvBcName);
			bcLocationView = (TextView) findViewById(R.id.tvBcLocation);
			stanView = (TextView) findViewById(R.id.tvStan);
			rrnView = (TextView) findViewById(R.id.tvRrn);
			uidaiAuthCodeView = (TextView) findViewById(R.id.tvUidaiAuthCode);
			agentIdView = (TextView) findViewById(R.id.tvAgentId);
			terminalIdView = (TextView) findViewById(R.id.tvTerminalId);
			atmReqIdView = (TextView) findViewById(R.id.tvmATM_ReqId1);
			responseMessageView = (TextView) findViewById(R.id.tvResponseMessage1);
			responseCodeView = (TextView) findViewById(R.id.tvResponseCode1);
		 receiptLayout = (LinearLayout) findViewById(R.id.ReceiptLayout);
		 favoriteButton = (ImageButton) findViewById(R.id.ibFavorite);
		 saveButton = (ImageButton) findViewById(R.id.ibSave);
		 shareButton = (ImageButton) findViewById(R.id.ibShare);
		 printButton = (ImageButton) findViewById(R.id.ibPrint);
		 utils = new AepsUtils();
		 favoriteButton.setVisibility(View.GONE);

		messageView = (TextView) findViewById(R.id.tvMessage);
	}

	/**
	 * Maps the printer's negative error codes to messages; any code not listed, including unknown
	 * ones, is reported as "Character Not Supported".
	 */
	private String describeErrorCode(int error) {
		String val = "";
		if (error == -1)
		{
			val = "FAIL";
		}
		else if (error == -10)
		{
			val = "Passed invalid parameter";
		}
		else if (error == -8)
		{
			val = "NO DATA";
		}
		else if (error == -9)
		{
			val = "BMP File Not Found";
		}
		else if (error == -12)
		{
			val = "Font Orientation Mismatch";
		}
		else if (error == -13)
		{
			val = "Data Limit Exceeded";
		}
		else
		{
			val = "Character Not Supported";
		}
		return val;
	}

	/**
	 * Handles the RD-service reply for request code 2: on RESULT_OK the PostAuth string is stored
	 * and, if present, passed to utils.validateCustomXml. Errors are only logged.
	 */
	@Override
	public  void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK) {
					try {
						postAuthResult = data.getStringExtra("PostAuth");
						if (postAuthResult != null) {
							utils.validateCustomXml(postAuthResult);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
		}
	}

	/**
	 * The back key sends the user to the home screen through utils, and the event is still passed
	 * to the superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			utils.navigateToHome(this);
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Inflates the home_settings menu; returning true makes it visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_settings, menu);
		return true;
	}
	/**
	 * The home item navigates home and consumes the event; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.action_home: {
				utils.navigateToHome(this);
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}

	}


}
