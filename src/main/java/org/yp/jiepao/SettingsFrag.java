/*
 * Builds the settings screen from the "jiepaoconfig" preferences and wires up five controls:
 * profile editing, account switching, exit, a location-sharing switch and a nearby-people row. The
 * saved "isShare" flag is the shared state. It sets the switch's starting position and whether the
 * nearby row is shown, and it is rewritten only after the server confirms a change. Toggling the
 * switch submits an IsShareService task on a one-off executor and passes the returned Future and a
 * callback to ServiceAnswer.whenDone. The callback reads the reply and either commits the new flag
 * or flips the switch back.
 */
package org.yp.jiepao;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SettingsFrag extends Fragment
{
	private RelativeLayout infoBut, changeUser, logout, nearby;
	private Switch shareSwitch;
	
	/**
	 * Set in onCreateView and read again inside the switch callbacks, so it must be assigned
	 * before any of them can run.
	 */
	private SharedPreferences sp;

	private String userId;
	private boolean isShare;
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{	
		View v = inflater.inflate(R.layout.settings, container, false);
		sp = this.getActivity().getSharedPreferences("jiepaoconfig",
				Context.MODE_PRIVATE);
		// "00000" is used when no userId has been stored. The id is captured once here and sent
		// with every sharing change made while this view exists.
		userId = sp.getString("userId", "00000");
        isShare = sp.getBoolean("isShare", false);
        
		infoBut = (RelativeLayout) v.findViewById(R.id.setingsre1);
		infoBut.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), InfoEdit.class);
				startActivity(intent);
			}
		});
		
		changeUser = (RelativeLayout) v.findViewById(R.id.setingsre2);
		changeUser.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(getActivity())
		        .setTitle("切换")
		        .setMessage("确定切换帐号？")
		        .setNegativeButton("取消",
		                new DialogInterface.OnClickListener()
		                {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which)
		                    {
		                        dialog.dismiss();
		                    }
		                })
		        .setPositiveButton("确定",
		                new DialogInterface.OnClickListener()
		                {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which)
		                    {
		                        // Finishing the host activity removes it from the back stack, so
		                        // leaving Login does not return to these tabs.
		                        Intent intent = new Intent(getActivity(),
		        						Login.class);
		        				startActivity(intent);
		        				getActivity().finish();
		                    }
		        })
		        .show();
			}
		});
		
		logout = (RelativeLayout) v.findViewById(R.id.setingsre3);
		logout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(getActivity())
				.setTitle("退出")
				.setMessage("确定退出帐号？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// Confirming ends the process outright; nothing in the
										// stored preferences is changed here.
										System.exit(0);
									}
								})
								.show();
			}
		});
		
		shareSwitch = (Switch) v.findViewById(R.id.shareswitch);
		// The position is set before the listener is attached, so this initial call does not send
		// a server request.
		shareSwitch.setChecked(isShare);
		shareSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
		    @Override
			public void onCheckedChanged(CompoundButton buttonView,
		            boolean isChecked)
		    {
		        // This guard is needed because the callbacks below call setChecked themselves,
		        // which re-enters this listener. Example: the saved value is false, the user turns
		        // the switch on, then cancels. setChecked(false) fires the listener again with
		        // isChecked false, which equals the saved value, so it returns instead of sending
		        // an "off" request.
		        if(isChecked == sp.getBoolean("isShare", false))//开关只是回到了已保存的状态
		        {
		            return;
		        }
		        // Turning sharing on needs an explicit confirmation; turning it off goes straight
		        // to the server.
		        if(isChecked == true)
		        {
		           new AlertDialog.Builder(getActivity())
		            .setTitle("确认位置共享？")
		            .setMessage("你可以在此看到附近的人，同时你也会被其他人看到。")
		            .setNegativeButton("取消",
		                    new DialogInterface.OnClickListener()
		                    {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which)
		                        {
		                            // The re-entered listener stops at the guard, since the saved
		                            // value is still false.
		                            shareSwitch.setChecked(false);
		                        }
		                    })
		                    .setPositiveButton("确认",
		                            new DialogInterface.OnClickListener()
		                            {
		                                @Override
		                                public void onClick(DialogInterface dialog, int which)
		                                {
		                                	// A new pool is made for each request and shut down
		                                	// right after submit; shutdown still lets the
		                                	// submitted task run to completion.
		                                	ExecutorService executor = Executors.newCachedThreadPool();
		    								IsShareService is = new IsShareService(userId, true);
		    								Future<String> flag = executor.submit(is);
		    								executor.shutdown();
		    								ServiceAnswer.whenDone(SettingsFrag.this, flag, new Runnable()
		    								{
		    								@Override
		    								public void run()
		    								{
		    								try
		    								{
		    									// flag.get() throws ExecutionException when the task
		    									// failed, for example on a network error or a reply
		    									// without a "flag" field. Any reply other than the
		    									// exact string "true" counts as a refusal.
		    									if("true".equals(flag.get()))
		    									{
		    										Toast.makeText(getActivity(),
		    	    										"权限修改成功！", Toast.LENGTH_SHORT).show();
		    										
		    										// The preference is committed before
		    										// setChecked(true), so the re-entered listener finds
		    										// a match with the saved value and returns without a
		    										// second request.
		    										SharedPreferences.Editor editor = sp.edit();
		    										editor.putBoolean("isShare", true);
		    										editor.commit();
		    										
		    										shareSwitch.setChecked(true);
		    										nearby.setVisibility(View.VISIBLE);
		    									}
		    									else
		    									{
		    										// Moving back to off re-enters the listener, which
		    										// returns because the saved value is still false.
		    										shareSwitch.setChecked(false);
		    									}
		    								} catch (InterruptedException e)
		    								{
		    									e.printStackTrace();
		    								} catch (ExecutionException e)
		    								{
		    									e.printStackTrace();
		    									shareSwitch.setChecked(false);
		    								}
		    								}
		    								});
		                                }
		                    })
		                    .show();
		        }
		        else
		        {
		                                	// This mirrors the "on" path but has no confirmation.
		                                	// It sends false and, on success, commits false before
		                                	// moving the switch, so the guard absorbs the
		                                	// re-entrant call.
		                                	ExecutorService executor = Executors.newCachedThreadPool();
			    							IsShareService is = new IsShareService(userId, false);
			    							Future<String> flag = executor.submit(is);
			    							executor.shutdown();
			    							ServiceAnswer.whenDone(SettingsFrag.this, flag, new Runnable()
			    							{
			    							@Override
			    							public void run()
			    							{
			    							try
			    							{
			    								if("true".equals(flag.get()))
			    								{
			    									Toast.makeText(getActivity(),
		    	    										"权限修改成功！", Toast.LENGTH_SHORT).show();
			    									
			    									SharedPreferences.Editor editor = sp.edit();
		    										editor.putBoolean("isShare", false);
		    										editor.commit();
		    										
		    										shareSwitch.setChecked(false);
			    									nearby.setVisibility(View.GONE);
			    								}
			    								else
			    								{
			    									// On refusal or failure the switch returns to on,
			    									// matching the saved value, which is still true.
			    									shareSwitch.setChecked(true);
			    								}
			    							} catch (InterruptedException e)
			    							{
			    								e.printStackTrace();
			    							} catch (ExecutionException e)
			    							{
			    								e.printStackTrace();
			    								shareSwitch.setChecked(true);
			    							}
			    							}
			    							});
		        }
		    }
		});
		
		// The switch callbacks use this field only after a user toggle, and a toggle cannot happen
		// before onCreateView returns.
		nearby = (RelativeLayout) v.findViewById(R.id.setingsre4);
		nearby.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NearbyActivity.class);
	    		startActivity(intent);
			}
		});
		
		// Row visibility follows the saved flag at creation; after that, only a server-confirmed
		// change updates it.
		if(isShare)
		{
			nearby.setVisibility(View.VISIBLE);
		}
		else
		{
			nearby.setVisibility(View.GONE);
		}
		return v;
	}
}
