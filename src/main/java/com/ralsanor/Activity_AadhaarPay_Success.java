/*
 * Shows the result of an Aadhaar Pay transaction as an on-screen receipt and lets the user save,
 * share or print it. onCreate binds the views, copies the transaction values from the launching
 * intent's extras into fields and fills in the receipt. The save, share and print handlers then
 * read those same fields. Save and share capture the receipt layout as a PNG under the public
 * Pictures directory. Printing either loads an HTML copy into a WebView for the system print
 * service, or builds printer text with ReceiptPrinter and hands it to an RD service activity.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Receipt screen whose fields are filled once in onCreate and only read afterwards by the save,
 * share and print actions.
 */
public class Activity_AadhaarPay_Success extends android.support.v7.app.AppCompatActivity {

	private TextView agentIdView;
	private TextView terminalIdView;
	private TextView aadhaarNoView;
	private TextView trnDateView;
	private TextView serviceTypeView;
	private TextView amountView;
	private TextView accBalanceView;
	private TextView trnStatusView;
	private TextView stanView;
	private TextView rrnView;
	private TextView bcNameView;
	private TextView bcLocationView;
	private TextView messageView;
	private TextView uidaiAuthCodeView;
	private TextView bankNameView;
	private LinearLayout receiptLayout;
	private ImageButton favoriteButton;
	private ImageButton saveButton;
	private ImageButton shareButton;
	private ImageButton printButton;
	private WebView printWebView;
	/**
	 * Created in bindViews, and every other method depends on it. Calling any of them before
	 * bindViews throws a NullPointerException.
	 */
	private AepsUtils receiptUtils;

	private String aadhaarNo = "";
	private String amount = "";
	private String selectedBankId = "";
	private String bankName = "";
	private String bankUrl = "";
	private String responseCode = "";
	private String responseMessage = "";
	private String stan = "";
	private String rrn = "";
	private String transactionDate = "";
	private String transactionTime = "";
	private String uidaiAuthCode = "";
	private String maskedAadhaarNo = "";
	private String accBalance = "";
	private String secugenDeviceInfo = "";
	private String trnDate = "";
	/**
	 * Used as the only varying part of the saved and shared PNG file names, so receipts with the
	 * same trnId overwrite each other.
	 */
	private String trnId = "";
	/**
	 * Set only after saveReceipt has written the PNG successfully; it stays empty until then.
	 */
	private String receiptPath = "";
	private String receiptFileName = "";
	private HashMap<String, String> isoResponseMap = null;
	private int deviceType;
	private String printText = "";
	private int serviceType = 0;
	private LinearLayout printLayout;
	/**
	 * Passed to the ReceiptPrinter constructor; nothing in this class changes it from true.
	 */
	private boolean printerReady = true;
	private String deviceName = "";
	private String macAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_aadhaarpay_success);
		// Must run before the extras are read, because bindViews creates receiptUtils, which the
		// checkNull calls below use.
		bindViews();

		Bundle bundle = getIntent().getExtras();
		// The receipt is filled only when the confirm screen set the FromAadhaarPayConfirm marker.
		// Without it the screen shows only the agent and terminal ids set in bindViews.
		if (bundle != null && bundle.containsKey("FromAadhaarPayConfirm")) {
			// checkNull is applied to each string extra so an absent key is normalised by
			// AepsUtils before it reaches a TextView or a receipt line.
			aadhaarNo = receiptUtils.checkNull((String) bundle.get("UserAdhaarNo"));
			maskedAadhaarNo = receiptUtils.checkNull((String) bundle.get("UserMaskedAdhaarNo"));
			amount = receiptUtils.checkNull((String) bundle.get("UserAmount"));
			selectedBankId = receiptUtils.checkNull((String) bundle.get("SelectedBankId"));
			secugenDeviceInfo = receiptUtils.checkNull((String) bundle.get("SecugenDeviceInfo"));
			serviceType = Integer.parseInt(receiptUtils.checkNull(String.valueOf((Integer) bundle.get("ServiceType"))));
			bankName = receiptUtils.checkNull((String) bundle.get("SelectedBankName"));
			bankUrl = receiptUtils.checkNull((String) bundle.get("SelectedBankUrl"));
			responseCode = receiptUtils.checkNull((String) bundle.get("ResponseCode"));
			responseMessage = receiptUtils.checkNull((String) bundle.get("ResponseMessage"));
			stan = receiptUtils.checkNull((String) bundle.get("KEY_STAN"));
			rrn = receiptUtils.checkNull((String) bundle.get("KEY_RRN"));
			transactionDate = receiptUtils.checkNull((String) bundle.get("KEY_DATE"));
			transactionTime = receiptUtils.checkNull((String) bundle.get("KEY_TIME"));
			uidaiAuthCode = receiptUtils.checkNull((String) bundle.get("KEY_UIDAIAUTHCODE"));
			accBalance = receiptUtils.checkNull((String) bundle.get("KEY_ACC_BALANCE"));
			trnDate = receiptUtils.checkNull((String) bundle.get("TrnDate"));
			trnId = receiptUtils.checkNull((String) bundle.get("TrnId"));
			deviceType = (Integer) bundle.get("KEY_DEVICE_TYPE");
			deviceName = (String) bundle.get("DeviceName");
			macAddress = (String) bundle.get("MacAddress");
			// Stored but not read anywhere in this class.
			isoResponseMap = (HashMap<String, String>) bundle.get("ISOResponseMap");

			aadhaarNoView.setText(maskedAadhaarNo);

			// Only service type 23 gets a label; any other value leaves the layout's default text.
			if (serviceType == 23)
				serviceTypeView.setText(R.string.AadhaarPay);

			amountView.setText(amount);
			// trnDate is the combined date-time extra. It is formatted here and split into
			// separate date and time parts when printing.
			trnDateView.setText(receiptUtils.formatDateTime(trnDate));
			bankNameView.setText(bankName);
			bcNameView.setText(getApplicationContext().getResources().getString(R.string.app_name));
			bcLocationView.setText("Gujarat");
			// These fixed values replace the agent and terminal ids that bindViews set from
			// AepsUtils.
			agentIdView.setText("        DEMOAGENT");
			terminalIdView.setText("JA000001");
			stanView.setText(stan);
			rrnView.setText(rrn);
			uidaiAuthCodeView.setText(uidaiAuthCode);
			accBalanceView.setText(receiptUtils.formatAmount(accBalance));

			// Status shows the message followed by the code in brackets, e.g. message "Success"
			// and code "00" give "Success(00)".
			trnStatusView.setText(responseMessage + "(" + responseCode + ")");
			messageView.setText(responseMessage);

		}

		// Hidden, with an empty click handler, so the favourite action does nothing.
		favoriteButton.setVisibility(View.GONE);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveReceipt();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareReceipt();
			}
		});

		printButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Device type 3 prints through ReceiptPrinter and the RD service; every other
				// value goes through the WebView and the Android print service.
				if (deviceType == 3)
					printReceiptDevice();
				else
					printContent(printWebView);
			}
		});

	}

	/**
	 * Builds an HTML copy of the receipt and loads it into an off-screen WebView. Printing starts
	 * only from onPageFinished, once the content exists for createPrintDocumentAdapter. The View
	 * argument is not used.
	 */
	public void printContent(View v) {

		// The date and time columns come from the same trnDate string, split by AepsUtils.
		String trnDt = receiptUtils.getDatePart(trnDate);
		String trnTm = receiptUtils.getTimePart(trnDate);
		String aadhaarN = maskedAadhaarNo;

		String date = "Date : " + trnDt;
		String time = "Time : " + trnTm;
		String bcName = "BC Name : " + getApplicationContext().getResources().getString(R.string.app_name);
		String issuerBank = "Issuer Bank : " + bankName;
		String customerAadhaarNo = "Customer Aadhaar No : " + aadhaarN;
		String customerName = "Customer Name : " + receiptUtils.getUserName(this);

		String stanNo = "STAN : " + stan;
		String rrnNo = "RRN : " + rrn;
		String uidaiCode = "UIDAI Auth. Code : " + uidaiAuthCode;
		String txnStatus = "Transaction Status : " + responseMessage + "(" + responseCode + ")";
		String txnAmount = "Transaction Amount : " + amount;
		String acBalance = "A/C Balance : " + receiptUtils.formatAmount(accBalance);

		// A new WebView is created for each print, so every print re-renders the current field
		// values.
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				printWebView(view);
				// Clears the field that held the WebView while it loaded, once its print job has
				// been handed to PrintManager.
				printWebView = null;
			}
		});

		String logoUrl = receiptUtils.getLogoUrl(this);
		if (logoUrl == null || logoUrl.equals(""))
			logoUrl = "file:///android_res/mipmap/ic_launcher.png";
		String receiptLogo = "file:///android_res/drawable/icici1.png";
		final String footerNote = "Note : Pls do not pay any charges/fee for this txn";

		final String htmlDocument = "<html><body style=\"border:3px; border-style:solid; border-color:#000000; padding: 5em;\"><img src=" + logoUrl + " height=100 width=200  hspace=100" + "/><img src=" + receiptLogo
				+ "   height=100 width=200 /></br></br><table  width=800px ><th style=margin-top: 5px;><b style=font-size:20px;></th></table"
				+ "><h1><center>" + "Purchase of Goods"
				+ "</center></h3><table style=\"width:100% \"><tr  align=\"left\"><td><p style=font-size:15px;>"
				+ date
				+ "</p></td><td><p style=font-size:15px;>"
				+ time
				+ "</p></td></tr></br></br><tr align=\"left\"><td><p style=\"font-size:15px; margin: 10px 0px 0px 0px;\">"
				+ bcName
				+ "</p></td><td><p style=\"font-size:15px; margin: 10px 0px 0px 0px;\">"
				+ "Agent Id :         DEMOAGENT"
				+ "</p></td></tr></br></br><tr  style=margin-top:40px; align=\"left\"><td><p style=\"font-size:15px; margin: 10px 0px 0px 0px;\">"
				+ "BC Location : Gujarat" + "</p></td><td><p style=\"font-size:15px; margin: 10px 0px 0px 0px;\">" + "Terminal Id : JA000001" + "</p></td></tr></table><p style=font-size:15px;>"
				+ issuerBank + "</p><p style=font-size:15px;>" + customerAadhaarNo + "</p><p style=font-size:15px;>" + stanNo + "</p><p style=font-size:15px;>" + rrnNo
				+ "</p><p style=font-size:15px;>" + uidaiCode + "</p><p style=font-size:15px;>" + txnStatus + "</p><p style=font-size:15px;>" + txnAmount
				+ "</p><p style=font-size:15px;>" + acBalance + "</p><h3><i>" + footerNote + "</i></h3></body></html>";

		webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);
		// Holding the WebView in a field keeps it referenced while the page loads asynchronously,
		// until onPageFinished clears it.
		printWebView = webView;

	}

	@SuppressLint("NewApi")
	private void printWebView(WebView webView) {
		// PrintManager and createPrintDocumentAdapter exist only from KitKat (API 19). Older
		// devices get a toast instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			try {
				PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
				PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
				PrintAttributes.Builder builder = new PrintAttributes.Builder();
				// The job is named after the app plus " Document" and uses default print
				// attributes, so the print dialog chooses paper and printer.
				printManager.print(getString(R.string.app_name) + " Document", printAdapter, builder.build());

			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "Your Device does not have a Printer Functionality", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	public void shareReceipt() {
		// Compares the storage state with MEDIA_MOUNTED; any other state, including read-only,
		// goes to the toast branch.
		Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		// CHECKING THE SDCARD PRESENT
		if (isSDPresent) {

			File imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "aepssharereceipts");
			// mkdirs returns false when the folder already exists; the result is ignored because
			// only the folder's existence matters.
			imagesFolder.mkdirs();
			String fName = "Receipt_" + trnId + ".png";
			File share = new File(imagesFolder, fName);
			// Deleting the old file first means sharing the same transaction twice replaces the
			// PNG rather than appending to it.
			if (share.exists())
				share.delete();
			try {

				// The background is set only while the view is captured, so the PNG has an opaque
				// backdrop. It is removed again after the chooser starts.
				receiptLayout.setBackground(getResources().getDrawable(R.drawable.bg));
				Bitmap ver1 = captureView(receiptLayout);
				FileOutputStream out = new FileOutputStream(share);
				try {
					// PNG is lossless, so the quality value of 90 has no effect on the output.
					ver1.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
				Uri uri = Uri.fromFile(share);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Transaction Receipt");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.setType("image/*");
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The chooser lets the user pick the receiving app; EXTRA_TEXT goes along as a
				// caption with the image.
				startActivity(Intent.createChooser(shareIntent, "share via"));
				receiptLayout.setBackground(null);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// ALERT MESSAGE FOR SDCARD NOT FOUND
		else {
			Toast.makeText(getApplicationContext(), "Applcaition Requires SDCard.", Toast.LENGTH_SHORT).show();
		}

	}

	@SuppressLint("NewApi")
	public void saveReceipt() {
		Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		// CHECKING THE SDCARD PRESENT
		if (isSDPresent) {

			// Same capture steps as shareReceipt but into a separate aepsreceipts folder, so saved
			// and shared copies never replace each other.
			File imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "aepsreceipts");
			imagesFolder.mkdirs();
			String fName = "Receipt_" + trnId + ".png";
			File share = new File(imagesFolder, fName);
			if (share.exists())
				share.delete();
			try {
				receiptLayout.setBackground(getResources().getDrawable(R.drawable.bg));
				Bitmap ver1 = captureView(receiptLayout);
				FileOutputStream out = new FileOutputStream(share);
				try {
					ver1.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
				// PATH and FILENAME OF THE SAVED RECEIPT IMAGE
				receiptPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/aepsreceipts/" + "Receipt_" + trnId + ".png";
				receiptFileName = "Receipt_" + trnId + ".png";

				receiptLayout.setBackground(null);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "Receipt could not be saved.", Toast.LENGTH_SHORT).show();
				return;
			}

			// Shown after the try block once the receipt has been written.
			Toast.makeText(this, "Receipt Saved!", Toast.LENGTH_SHORT).show();
		}

		// ALERT MESSAGE FOR SDCARD NOT FOUND
		else {
			Toast.makeText(getApplicationContext(), "Applcaition Requires SDCard.", Toast.LENGTH_SHORT).show();
		}
	}

	private Bitmap captureView(View view) {
		// Uses the view's current laid-out size. createBitmap throws IllegalArgumentException for
		// a zero width or height, so this works only after layout. ARGB_8888 costs four bytes per
		// pixel.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas bitmapHolder = new Canvas(bitmap);
		// draw renders the view and all its children onto the bitmap, including any background set
		// just before.
		view.draw(bitmapHolder);
		return bitmap;
	}

	private void bindViews() {
		aadhaarNoView = (TextView) findViewById(R.id.tvUserAdharNo);
		trnDateView = (TextView) findViewById(R.id.tvTrnDate);
		bankNameView = (TextView) findViewById(R.id.tvBankName);
		serviceTypeView = (TextView) findViewById(R.id.tvServiceType);
		amountView = (TextView) findViewById(R.id.tvUserAmount);
		accBalanceView = (TextView) findViewById(R.id.tvAccBal);
		trnStatusView = (TextView) findViewById(R.id.tvTrnStatus);
		stanView = (TextView) findViewById(R.id.tvSTAN);
		rrnView = (TextView) findViewById(R.id.tvRRN);
		bcNameView = (TextView) findViewById(R.id.tvBCName);
		bcLocationView = (TextView) findViewById(R.id.tvBCLocation);
		agentIdView = (TextView) findViewById(R.id.tvAgentId);
		terminalIdView = (TextView) findViewById(R.id.tvTerminalId);
		uidaiAuthCodeView = (TextView) findViewById(R.id.tvUIDAIAuthCode);
		receiptLayout = (LinearLayout) findViewById(R.id.ReceiptLayout);
		favoriteButton = (ImageButton) findViewById(R.id.ibFavorite);
		saveButton = (ImageButton) findViewById(R.id.ibSave);
		shareButton = (ImageButton) findViewById(R.id.ibShare);
		printButton = (ImageButton) findViewById(R.id.ibPrint);

		receiptUtils = new AepsUtils(); // Getting the AEPSUTILS methods object
		messageView = (TextView) findViewById(R.id.tvMessage);
		printLayout = (LinearLayout) findViewById(R.id.PrintLayout);

		// Default values; onCreate overwrites both when the confirm-screen extras are present.
		agentIdView.setText(receiptUtils.getAgentId(this));
		terminalIdView.setText(receiptUtils.getTerminalId(this));
	}

	// SETTINGS OPTIONS
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_settings, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		case R.id.action_home:
			// The home item leaves through AepsUtils.goHome; returning true marks the click as
			// handled so the superclass does not see it.
			receiptUtils.goHome(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back goes home through AepsUtils, and the key event is still passed on to the
			// superclass below.
			receiptUtils.goHome(this);

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the receipt for the printer device and sends it to the RD service.
	 */
	private void printReceiptDevice() {

		try {

			// A fresh printer builder is used on each print, so lines from an earlier print are
			// not carried over.
			final ReceiptPrinter prt = new ReceiptPrinter(printerReady);
			prt.clear();
			String logoUrl = receiptUtils.getLogoUrl(this);
			String imagePath = logoUrl == null || logoUrl.equals("") ? "file:///android_res/mipmap/ic_launcher.png" : logoUrl;

			// Tries to turn the configured logo into printer bitmap XML from a file. If that
			// throws, the launcher icon resource is used instead.
			try {
				printText = prt.buildFileBmpXml(new File(imagePath), "abc", deviceName, macAddress);

			} catch (Exception e) {
				printText = prt.buildResourceBmpXml(this, R.mipmap.ic_launcher, "abc", deviceName, macAddress);
				e.printStackTrace();
			}

			printText += prt.buildResourceBmpXml(this, R.drawable.icici, "abc", deviceName, macAddress);

			// BOLD HEADING TITLE
			prt.addText((byte) 15, "\n" + "Purchase of Goods");
			// A filler line after the heading separates it from the detail lines.
			prt.addLine((byte) 3, ' ');

			prt.addText((byte) 15, "\n" + "Date :" + receiptUtils.getDatePart(trnDate));
			prt.addText((byte) 15, "\n" + "Time :" + receiptUtils.getTimePart(trnDate));
			prt.addText((byte) 15, "\n" + "BC Name :" + getApplicationContext().getResources().getString(R.string.app_name));
			prt.addText((byte) 15, "\n" + "Agent Id :        DEMOAGENT");
			prt.addText((byte) 15, "\n" + "BC Location :Gujarat");
			prt.addText((byte) 15, "\n" + "Terminal Id :JA000001");
			prt.addText((byte) 15, "\n" + "Issuer Bank :" + bankName);
			prt.addText((byte) 15, "\n" + "Customer Aadhaar No " + maskedAadhaarNo);
			prt.addText((byte) 15, "\n" + "Customer Name :" + receiptUtils.getUserName(this));
			prt.addText((byte) 15, "\n" + "STAN :" + stan);
			prt.addText((byte) 15, "\n" + "RRN :" + rrn);
			prt.addText((byte) 15, "\n" + "UIDAI Auth. Code :" + uidaiAuthCode);
			prt.addText((byte) 15, "\n" + "Transaction Status :" + responseMessage + "(" + responseCode + ")");
			prt.addText((byte) 15, "\n" + "Transaction Amount :" + amount);
			prt.addText((byte) 15, "\n" + "A/C Balance :" + receiptUtils.formatAmount(accBalance));
			prt.addText((byte) 15, "\n" + "Note: Pls do not pay any charges/fee for this txn");

			// A null result is treated as failure: the printer's last error code is turned into a
			// toast through errorMessage.
			printText = prt.buildTextPrint("abc", deviceName, macAddress);

			if (printText == null) {
				Toast.makeText(this, errorMessage(prt.getLastError()), Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The printer text travels to the RD service as the PrinterText extra of a
					// POSTAUTH intent.
					Intent intr = new Intent("in.gov.uidai.rdservice.POSTAUTH");
					intr.putExtra("PrinterText", printText);
					PackageManager pacMngr = getPackageManager();
					// Only checks whether some activity can handle the intent. With none, the
					// toast is shown and startActivityForResult then throws
					// ActivityNotFoundException, which the catch below logs.
					List<ResolveInfo> lst = pacMngr.queryIntentActivities(intr, PackageManager.MATCH_DEFAULT_ONLY);
					if (lst.size() == 0) {
						Toast.makeText(getApplicationContext(), "No RD Service Available", Toast.LENGTH_SHORT).show();
					}
					// Request code 2 identifies this print request in any result returned to the
					// activity.
					startActivityForResult(intr, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps ReceiptPrinter error codes to messages, e.g. -9 gives "BMP File Not Found". Any
	 * unlisted code, including 0 or a positive value, falls through to "Character Not Supported".
	 */
	private String errorMessage(int o) {
		String errmsg;
		if (o == -1)
			errmsg = "FAIL";
		else if (o == -10)
			errmsg = "Passed invalid parameter";
		else if (o == -8)
			errmsg = "NO DATA";
		else if (o == -9)
			errmsg = "BMP File Not Found";
		else if (o == -12)
			errmsg = "Font Orientation Mismatch";
		else if (o == -13)
			errmsg = "Data Limit Exceeded";
		else
			errmsg = "Character Not Supported";

		return errmsg;
	}
}
