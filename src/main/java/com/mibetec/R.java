package com.mibetec;

public final class R {

	public static final class attr {

	}

	public static final class drawable {

		public static final int aborticon = 2130837504;
		public static final int arrow = 2130837505;
		public static final int backbutton = 2130837506;
		public static final int background = 2130837507;
		public static final int bg = 2130837508;
		public static final int bluegradientbutton = 2130837509;
		public static final int buttongallery = 2130837510;
		public static final int buttontake = 2130837511;
		public static final int cancelupload = 2130837512;
		public static final int cloud = 2130837513;
		public static final int cred = 2130837514;
		public static final int darkbackground = 2130837515;
		public static final int darkgradientbutton = 2130837516;
		public static final int ic_action_search = 2130837517;
		public static final int ic_launcher = 2130837518;
		public static final int icon = 2130837519;
		public static final int learnmore = 2130837520;
		public static final int loginbg = 2130837521;
		public static final int loginbutton = 2130837522;
		public static final int orseparator = 2130837523;
		public static final int passwordbg = 2130837524;
		public static final int photixologo = 2130837525;
		public static final int progressbar = 2130837526;
		public static final int signout = 2130837527;
		public static final int successicon = 2130837528;
		public static final int username_edit_text = 2130837529;
	}

	public static final class id {

		public static final int abortLayout = 2131165217;
		public static final int abortText = 2131165218;
		public static final int backButton = 2131165185;
		public static final int bottom = 2131165206;
		public static final int cancelButton = 2131165209;
		public static final int credLayout = 2131165193;
		public static final int galleryButton = 2131165204;
		public static final int imageButton1 = 2131165198;
		public static final int imageTittle = 2131165189;
		public static final int imageView = 2131165190;
		public static final int imageView1 = 2131165201;
		public static final int imageView2 = 2131165216;
		public static final int imageView3 = 2131165219;
		public static final int info = 2131165210;
		public static final int infoLayout = 2131165208;
		public static final int infoTextView = 2131165197;
		public static final int listView = 2131165188;
		public static final int loginButton = 2131165196;
		public static final int loginEditText = 2131165194;
		public static final int main = 2131165199;
		public static final int menu_settings = 2131165221;
		public static final int middle = 2131165202;
		public static final int orImage = 2131165203;
		public static final int passwordEditText = 2131165195;
		public static final int photixoLogo = 2131165192;
		public static final int progressBar = 2131165213;
		public static final int relativeLayout = 2131165184;
		public static final int scrollView1 = 2131165191;
		public static final int sent = 2131165211;
		public static final int signOutButton = 2131165207;
		public static final int successLayout = 2131165214;
		public static final int successText = 2131165215;
		public static final int takePictureButton = 2131165205;
		public static final int textView1 = 2131165220;
		public static final int tittle = 2131165187;
		public static final int top = 2131165200;
		public static final int total = 2131165212;
		public static final int uploadButton = 2131165186;
	}

	public static final class layout {

		public static final int activity_explorer = 2130903040;
		public static final int activity_image_view = 2130903041;
		public static final int activity_login = 2130903042;
		public static final int activity_main = 2130903043;
		public static final int explorer_list_item = 2130903044;
	}

	public static final class menu {

		public static final int activity_explorer = 2131099648;
		public static final int activity_gallery = 2131099649;
		public static final int activity_image_view = 2131099650;
		public static final int activity_login = 2131099651;
		public static final int activity_main = 2131099652;
	}

	public static final class string {

		public static final int app_name = 2130968576;
		public static final int error_camera = 2130968602;
		public static final int error_connection_problem = 2130968585;
		public static final int error_login_other = 2130968586;
		public static final int error_password_format = 2130968593;
		public static final int error_userID_format = 2130968592;
		public static final int explorer_list_item_arrow_description = 2130968604;
		public static final int explorer_upload_button = 2130968597;
		public static final int hello_world = 2130968577;
		public static final int image_view_button_back = 2130968600;
		public static final int image_view_button_upload = 2130968599;
		public static final int image_view_content_description = 2130968601;
		public static final int login_activity_button_text = 2130968582;
		public static final int login_activity_no_account = 2130968583;
		public static final int login_activity_password = 2130968581;
		public static final int login_activity_register_text = 2130968584;
		public static final int login_activity_user_id = 2130968580;
		public static final int logo_content_description = 2130968603;
		public static final int main_activity_gallery_button = 2130968589;
		public static final int main_activity_info_text = 2130968598;
		public static final int main_activity_sign_out_button = 2130968590;
		public static final int main_activity_take_pic_button = 2130968588;
		public static final int main_activity_upload_abort = 2130968606;
		public static final int main_activity_upload_success = 2130968605;
		public static final int menu_settings = 2130968578;
		public static final int sign_in_message = 2130968596;
		public static final int title_activity_explorer = 2130968595;
		public static final int title_activity_gallery = 2130968591;
		public static final int title_activity_image_view = 2130968594;
		public static final int title_activity_login = 2130968579;
		public static final int title_activity_main = 2130968587;
	}

	public static final class style {

		public static final int AppTheme = 2131034112;
	}
}
