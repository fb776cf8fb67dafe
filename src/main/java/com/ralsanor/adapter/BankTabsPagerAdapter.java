/*
 * Supplies the two pages of a withdrawal tab pager: position 0 builds a WithdrawMoneyFragment
 * titled "Aadhaar" and position 1 a BankWithdrawFragment titled "Bank", each given the same
 * arguments bundle.
 */
package com.ralsanor.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralsanor.BankWithdrawFragment;
import com.ralsanor.WithdrawMoneyFragment;

public class BankTabsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private final String[] tabTitles = { "Aadhaar", "Bank" };
	Bundle arguments;
	private int[] tabIds;

	public BankTabsPagerAdapter(android.support.v4.app.FragmentManager fm, int[] tabIds,
			Bundle arguments) {
		super(fm);

		this.tabIds = tabIds;
		this.arguments = arguments;

	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		// Any position other than 0 or 1 returns null; getCount keeps the pager to those two.
		switch (position) {
		case 0: 
					WithdrawMoneyFragment assitedFragment = new WithdrawMoneyFragment();
					fragment = assitedFragment;
					assitedFragment.setArguments(this.arguments);
				break;
		case 1: 
					BankWithdrawFragment mantriShopFragment = new BankWithdrawFragment();
					fragment = mantriShopFragment;
					mantriShopFragment.setArguments(this.arguments);
		}

		return fragment;
	}

	/**
	 * tabIds comes from the caller and is indexed by page position, so it needs an entry for each
	 * position asked for.
	 */
	public int getTabId(int position) {
		return this.tabIds[position];
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitles[position];
	}
}
