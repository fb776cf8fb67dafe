/*
 * Fills a home-screen grid with SimpleMenu entries, each tile inflated from grid_single and
 * showing the entry's name and image. In mode 1, both the image and the surrounding layout get a
 * click listener that picks the next Activity from the entry's index in the home_Screen_RBL array.
 * Where the target needs one, the listener passes a ServiceType or another extra. One tile
 * compares the balance with the minimum balance from AepsUtils and sends the user to wallet top-up
 * when the balance is not above it. In other modes the tiles are shown without listeners.
 */
package com.ralsanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsanor.Activity_AutoNeft;
import com.ralsanor.Activity_MiniStatement;
import com.ralsanor.Activity_MyAccount;
import com.ralsanor.Activity_Reports;
import com.ralsanor.Activity_Select_Bank;
import com.ralsanor.Activity_WalletTopUp;
import com.ralsanor.Activity_Withdraw_To_Bank;
import com.ralsanor.Pojo.SimpleMenu;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;

import java.util.ArrayList;

public class ServiceGridAdapter extends BaseAdapter{

	private Activity activity;
	private ArrayList<SimpleMenu> menuItems ;
	/**
	 * Only 1 attaches click handling; any other value makes the tiles display-only.
	 */
	private int mode;
	/**
	 * Parsed as a double on each click of the index-1 tile, so it must be numeric text.
	 */
	private String balance = "";
	/**
	 * Refreshed from AepsUtils.getMinBalance on every bind and read by the index-1 click handler.
	 */
	private String threshold = "";
	private AepsUtils utils;
	
	public ServiceGridAdapter(Activity activity,ArrayList<SimpleMenu> menuItems,int mode,String balance)
	{
		this.activity = activity;
		this.menuItems = menuItems;
		this.mode = mode;
		this.balance=balance;
		utils=new AepsUtils();
	}
	
	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;
		// Only a null convertView is inflated; a recycled one is rebound below, and
		// setOnClickListener replaces its old listeners.
		if (view == null) {
			view = inflater.inflate(R.layout.grid_single, null);
		}
		// A new or recycled tile is bound to this position alike.
		{
			gridView = view;
			TextView textView = (TextView) gridView
					.findViewById(R.id.tv_servicename);
			ImageView imageView = (ImageView) gridView
					.findViewById(R.id.iv_Services_Logo);
			LinearLayout linearLayout = (LinearLayout) gridView
					.findViewById(R.id.gridLinear);
			textView.setText(menuItems.get(position).getName());
			imageView.setImageResource(menuItems.get(position).getImage());
			threshold=utils.getMinBalance(activity);
			// the tile's place in the full home_Screen_RBL list, which the switches below follow
			// also when the AutoNEFT tile is left out
			final int tile = java.util.Arrays.asList(activity.getResources().getStringArray(R.array.home_Screen_RBL)).indexOf(menuItems.get(position).getName());
			
			
			// Both listeners below hold the same switch keyed by tile, so any change to a
			// destination must be made in both.
			if(mode == 1)
			{
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// An entry name missing from home_Screen_RBL gives -1 and falls to
						// default, so the click does nothing.
						switch (tile) {
						case 5:
							Intent intent= new Intent(activity, Activity_AutoNeft.class);
							activity.startActivity(intent);
							break;
						case 6:
							Intent intent6= new Intent(activity, Activity_Reports.class);
							activity.startActivity(intent6);
							break;
						case 7:
							Intent intent7= new Intent(activity, Activity_MyAccount.class);
							activity.startActivity(intent7);
							break;
						case 8:
							Intent intent8= new Intent(activity, Activity_WalletTopUp.class);
							intent8.putExtra("KEY_MAIN", 2);
							activity.startActivity(intent8);
							break;
						// Indexes 0, 2 and 9 open the same bank picker, told apart only by the
						// ServiceType extra 3, 1 and 23.
						case 0 :
							Intent intent1= new Intent(activity,Activity_Select_Bank.class);
							intent1.putExtra("ServiceType", 3);
							activity.startActivity(intent1);
							break;
						case 3 :
							Intent intent2= new Intent(activity,Activity_MiniStatement.class);
							activity.startActivity(intent2);
							break;
						case 1 :
							// Needs a balance strictly above the threshold: with balance 500 and
							// threshold 100 the bank picker opens with ServiceType 2, while 100
							// against 100 goes to wallet top-up with KEY_HOME 1. Both strings are
							// parsed at click time, so non-numeric text throws there.
							if (Double.parseDouble(balance)>Double.parseDouble(threshold))
							{
								Intent intent3= new Intent(activity,Activity_Select_Bank.class);
								intent3.putExtra("ServiceType", 2);
								activity.startActivity(intent3);
							}
							else
							{
								Intent intent4= new Intent(activity,Activity_WalletTopUp.class);
								intent4.putExtra("KEY_HOME", 1);
								activity.startActivity(intent4);
							}
							break;
						case 2 :
							Intent intent5= new Intent(activity,Activity_Select_Bank.class);
							 intent5.putExtra("ServiceType", 1);
							 activity.startActivity(intent5);
							break;
						case 9 :
							activity.startActivity(new Intent(activity,Activity_Select_Bank.class).putExtra("ServiceType", 23));
							break;
						case 4 :
							Intent intent9= new Intent(activity,Activity_Withdraw_To_Bank.class);
							activity.startActivity(intent9);
						default:
							break;
						}
					}
				});
				
				// Mirrors the image listener, so a tap anywhere on the tile's layout behaves the
				// same as a tap on its image.
				linearLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						switch (tile) {
						case 5:
							Intent intent= new Intent(activity, Activity_AutoNeft.class);
							activity.startActivity(intent);
							break;
						case 6:
							Intent intent6= new Intent(activity, Activity_Reports.class);
							activity.startActivity(intent6);
							break;
						case 7:
							Intent intent7= new Intent(activity, Activity_MyAccount.class);
							activity.startActivity(intent7);
							break;
						case 8:
							Intent intent8= new Intent(activity, Activity_WalletTopUp.class);
							intent8.putExtra("KEY_MAIN", 2);
							activity.startActivity(intent8);
							break;
						case 0 :
							Intent intent1= new Intent(activity,Activity_Select_Bank.class);
							intent1.putExtra("ServiceType", 3);
							activity.startActivity(intent1);
							break;
						case 3 :
							Intent intent2= new Intent(activity,Activity_MiniStatement.class);
							activity.startActivity(intent2);
							break;
						case 1 :
							if (Double.parseDouble(balance)>Double.parseDouble(threshold))
							{
								Intent intent3= new Intent(activity,Activity_Select_Bank.class);
								intent3.putExtra("ServiceType", 2);
								activity.startActivity(intent3);
							}
							else
							{
								Intent intent4= new Intent(activity,Activity_WalletTopUp.class);
								intent4.putExtra("KEY_HOME", 1);
								activity.startActivity(intent4);
							}
							 break;
						case 2 :
							Intent intent5= new Intent(activity,Activity_Select_Bank.class);
							 intent5.putExtra("ServiceType", 1);
							 activity.startActivity(intent5);
							break;
						case 9 :
							activity.startActivity(new Intent(activity,Activity_Select_Bank.class).putExtra("ServiceType", 23));
							break;
						case 4 :
							Intent intent9= new Intent(activity,Activity_Withdraw_To_Bank.class);
							activity.startActivity(intent9);
						default:
							break;
					}
					}
				});
			}
			
		}
		// Returns the bound view, which is the passed-in convertView whenever one was supplied.
		return gridView;
	}

}
