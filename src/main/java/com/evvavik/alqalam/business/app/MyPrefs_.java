/*
 * Typed access to a private preferences file whose name is built from the runtime class of the
 * given context plus "_MyPrefs". Each getter binds one key to its default value, and edit()
 * returns an editor over the same SharedPreferences. The editor's methods return chainable fields
 * for the same key strings, so a key must be spelled the same way in both places, or a value
 * written through the editor is not the one the getter reads.
 */
package com.evvavik.alqalam.business.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MyPrefs_ extends SharedPreferencesHelper
{

	public MyPrefs_(Context context)
	{
		// The file name follows the class of the context passed in. For example, with package
		// "com.a" and class "com.a.ui.Main", the file is "ui.Main_MyPrefs". An Application context
		// and an Activity context therefore open different files.
		super(context.getSharedPreferences(getLocalClassName(context) + "_MyPrefs", Context.MODE_PRIVATE));
	}

	public MyPrefsEditor_ edit()
	{
		return new MyPrefsEditor_(getSharedPreferences());
	}


	/**
	 * Strips the package name only when it is followed by a dot. Otherwise the fully qualified
	 * class name is returned unchanged.
	 */
	private static String getLocalClassName(Context context)
	{
		String packageName = context.getPackageName();
		String localClassName = context.getClass().getName();
		int packageNameLength = packageName.length();
		if (!localClassName.startsWith(packageName))
		{
			return localClassName;
		}
		// The length check keeps charAt in range when the class name equals the package name. The
		// dot check rejects mere prefixes: package "com.a" and class "com.ab.X" give 'b' at index
		// 5, so the full name is kept.
		if (localClassName.length() <= packageNameLength || localClassName.charAt(packageNameLength) != '.')
		{
			return localClassName;
		}
		return localClassName.substring(packageNameLength + 1);
	}



	public StringPrefField getSelectedLanguage()
	{
		// The stored key is the literal "getSelectedLanguage", and that key is used in the editor
		// below too.
		return stringField("getSelectedLanguage", "ar");
	}

	public BooleanPrefField isBooksRetrieved()
	{
		return booleanField("isBooksRetrieved", false);
	}

	public BooleanPrefField isDbCopiedSuccessfully()
	{
		return booleanField("isDbCopiedSuccessfully", false);
	}

	public BooleanPrefField isShelfList()
	{
		return booleanField("isShelfList", true);
	}

	public StringPrefField favoriteIds()
	{
		return stringField("favoriteIds", "");
	}

	public StringPrefField pdf()
	{
		return stringField("pdf", "");
	}

	public BooleanPrefField firstInstall()
	{
		return booleanField("firstInstall", true);
	}

	public StringPrefField fontName()
	{
		return stringField("fontName", "VOLLKORN");
	}

	public IntPrefField fontSizeDp()
	{
		return intField("fontSizeDp", 20);
	}

	public FloatPrefField screenBrith()
	{
		return floatField("screenBrith", 0.5f);
	}

	/**
	 * Writer side of the same file. Returning fields typed on MyPrefsEditor_ lets several puts
	 * chain on one editor.
	 */
	public static final class MyPrefsEditor_
		extends EditorHelper<MyPrefsEditor_>
	{

		/**
		 * Package-private, so instances come from MyPrefs_.edit() and share that object's
		 * preferences.
		 */
		MyPrefsEditor_(SharedPreferences sharedPreferences)
		{
			super(sharedPreferences);
		}

		public StringPrefEditorField<MyPrefsEditor_> getSelectedLanguage()
		{
			return stringField("getSelectedLanguage");
		}

		public BooleanPrefEditorField<MyPrefsEditor_> isBooksRetrieved()
		{
			return booleanField("isBooksRetrieved");
		}

		public BooleanPrefEditorField<MyPrefsEditor_> isDbCopiedSuccessfully()
		{
			return booleanField("isDbCopiedSuccessfully");
		}

		public BooleanPrefEditorField<MyPrefsEditor_> isShelfList()
		{
			return booleanField("isShelfList");
		}

		public StringPrefEditorField<MyPrefsEditor_> favoriteIds()
		{
			return stringField("favoriteIds");
		}

		public StringPrefEditorField<MyPrefsEditor_> pdf()
		{
			return stringField("pdf");
		}

		public BooleanPrefEditorField<MyPrefsEditor_> firstInstall()
		{
			return booleanField("firstInstall");
		}

		public StringPrefEditorField<MyPrefsEditor_> fontName()
		{
			return stringField("fontName");
		}

		public IntPrefEditorField<MyPrefsEditor_> fontSizeDp()
		{
			return intField("fontSizeDp");
		}

		public FloatPrefEditorField<MyPrefsEditor_> screenBrith()
		{
			return floatField("screenBrith");
		}

	}

}
