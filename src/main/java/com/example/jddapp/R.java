package com.example.jddapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f020002;
    public static int purple_200=0x7f020007;
    public static int purple_500=0x7f020008;
    public static int purple_700=0x7f020009;
    public static int teal_200=0x7f02000a;
    public static int teal_700=0x7f02000b;
    public static int white=0x7f02000e;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_icon_back=0x7f040001;
    public static int app_icon_front=0x7f040002;
    public static int avatar_goku=0x7f040003;
    public static int avatar_heracles=0x7f040004;
    public static int avatar_urano=0x7f040005;
    public static int boton_ayuda=0x7f040006;
    public static int boton_comenzar=0x7f040007;
    public static int boton_iniciar=0x7f040008;
    public static int boton_modo_batalla=0x7f040009;
    public static int boton_modo_conquista=0x7f04000a;
    public static int boton_modo_desafio=0x7f04000b;
    public static int boton_modo_duelo=0x7f04000c;
    public static int boton_modo_equipos=0x7f04000d;
    public static int boton_modo_otros=0x7f04000e;
    public static int boton_moneda=0x7f04000f;
    public static int boton_pacto=0x7f040010;
    public static int boton_pacto_inactivo=0x7f040011;
    public static int boton_siguiente=0x7f040012;
    public static int boton_tesoro=0x7f040013;
    public static int boton_tesoro_inactivo=0x7f040014;
    public static int boton_volver=0x7f040015;
    public static int fondo_box_goku=0x7f040016;
    public static int fondo_box_heracles=0x7f040017;
    public static int fondo_partida=0x7f040018;
    public static int ic_boss_placeholder=0x7f040019;
    public static int ic_launcher_background=0x7f040020;
    public static int ic_launcher_foreground=0x7f040021;
    public static int icono_app=0x7f040022;
    public static int icono_defensa_fondo=0x7f040023;
    public static int icono_defensa_linea=0x7f040024;
    public static int icono_mas=0x7f040025;
    public static int icono_menos=0x7f040026;
    public static int icono_vida_fondo=0x7f040027;
    public static int icono_vida_linea=0x7f040028;
    public static int ilustracion_goku=0x7f040029;
    public static int ilustracion_heracles=0x7f04002a;
    public static int ilustracion_urano=0x7f04002b;
    public static int jdd_fondo=0x7f04002c;
    public static int jdd_logo_vertical=0x7f04002d;
    public static int pacto_1=0x7f04003b;
    public static int pacto_1_inactivo=0x7f04003c;
    public static int pacto_2=0x7f04003d;
    public static int pacto_2_inactivo=0x7f04003e;
    public static int pacto_3=0x7f04003f;
    public static int pacto_3_inactivo=0x7f040040;
    public static int pacto_4=0x7f040041;
    public static int pacto_4_inactivo=0x7f040042;
  }

  public static final class font {
    private font() {}

    public static int cinzel=0x7f050000;
    public static int cinzel_bold=0x7f050001;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f090000;
    public static int ic_launcher_background=0x7f090001;
    public static int ic_launcher_foreground=0x7f090002;
    public static int ic_launcher_round=0x7f090003;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f0a0001;
  }

  public static final class style {
    private style() {}

    public static int Theme_JddApp=0x7f0b0008;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f0d0000;
    public static int data_extraction_rules=0x7f0d0001;
  }
}
