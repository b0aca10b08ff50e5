/*
 * Supplies the Spanish user-interface text as a fixed table of key and text pairs, covering
 * labels, buttons, menus, dialogs, error messages, tooltips and help file names. The whole table
 * lives in one static array that is built once when the class is initialised. getContents hands
 * that same array back, through the method it overrides from Messages, so whatever code resolves
 * texts by key reads these rows. Keys here have to match the keys used elsewhere character for
 * character, because the key column is the only link between a request and its Spanish text.
 */
package de.pelmelia.digitalLith;

/**
 * Spanish messages.
 */
public class Messages_es extends Messages
{
   /**
    * Each row holds two entries: the lookup key first and the Spanish text second. Placeholders
    * are numbered from 1, as in {1} and {2}, so substituting 2 and 5 into the streaking progress
    * label gives "Rayado 2/5". Several values pack an ordered list separated by colons, and the
    * position of each item carries meaning. PREF_LANGUAGES has four names that line up with the
    * four codes in PREF_LANGUAGES_ID, so the third name pairs with "es". PATTERN_TRANSFORM_NAMES
    * lines up with the four letters in PATTERN_TRANSFORM_SHORTCUTS in the same way. When
    * translating, keep each list's item count and order, and keep the colons.
    */
   private static final Object [][] contents =
   {
      /* Main Panel */
      {"HEADER_LABEL"                  , "Impresión Lith Digital"                  },
      {"UNEVEN_DEV_SETTINGS_LABEL",
                                          "Desarrollo Desigual"                       },
      {"COLORING_SETTINGS_LABEL"       , "Coloración"                                },
      {"PARAMETER_LABEL"               , "Parámetros:"                             },
      {"PRESETS_LABEL"                 , "Preajustes:"                             },
      {"COUNTER_LABEL"                 , "Tiempo de Procesamiento"                 },
      {"BLACK_AND_WHITE_ONLY_LABEL",
                                          "Solo Blanco y Negro"                       },
      {"USE_LOOKUP_LABEL"              , "Tabla de Búsqueda"                       },
      {"LOOKUP_GRADIENT_LABEL"         , "Gradiente de Búsqueda"                   },
      {"LOOKUP_FACTOR_LABEL"           , "Factor de Búsqueda"                      },
      {"BORDER_LABEL"                  , "Ajustes de Imagen"                         },
      {"USE_IMAGE_BORDER_LABEL"
                                       , "Borde de Imagen"                         },
      {"EXPOSE_BORDER_LABEL"           , "Exponer Borde"                           },
      {"BORDER_ON_LONG_EDGE_LABEL",
                                          "Usar borde largo"                        },
      {"BORDER_IN_PERCENTAGE_LABEL",
                                          "Aplicar como porcentaje"                   },  
      {"SCALE_IMAGE_LABEL"             , "Escalar imagen"                          },
      {"IMAGE_BLUR"                    , "Aplicar desenfoque de imagen"            },
      {"SHOW_IMAGE_BLUR"               , "Mostrar desenfoque de imagen"         },
      {"SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING"
                                       , "también mientras se ejecuta la prueba"   },
      {"HANDLE_TRANSPARENCY_LABEL",
                                          "Ignorar transparencia"                   },
      {"PRESERVE_TRANSPARENCY_LABEL",
                                          "Preservar transparencia"                   },
      {"DEVELOP_TRANSPARENCY_LABEL",
                                          "Desarrollar transparencia"               },
      {"EXPOSE_TRANSPARENCY_LABEL",
                                          "Exponer transparencia"                   },
      {"IMAGE_BORDER_TONE"             , "Luminosidad"                         },
      {"KEEP_COLOR_LABEL"              , "Mantener color"                            },
      {"DESCRIPTION_LABEL"             , "Descripción"                            },
      {"PROCESS_SETTINGS_LABEL",
                                          "Parámetros de Proceso"                     },
      {"PROCESS_PROGRESS_PREPARE_LABEL",
                                          "Preparar"                                },
      {"PROCESS_PROGRESS_DEVELOP_LABEL",
                                          "Desarrollar"                               },
      {"PROCESS_PROGRESS_EXPOSE_INIT_LABEL",
                                          "Paso de exposición inicial"      },
      {"PROCESS_PROGRESS_EXPOSE_SECOND_LABEL",
                                          "Segundo paso de exposición"      },
      {"PROCESS_PROGRESS_PATTERN_LABEL",
                                          "Patrón"                                  },
      {"PROCESS_PROGRESS_STREAKING_LABEL",
                                          "Rayado {1}/{2}"                            },
      
      {"BASED_ON_LABEL"                , "Basado en el preajuste: {1}"               },
         
      /* Buttons */
      {"SNATCH_BUTTON"                 , "Capturar"                               },
      {"TEST_BUTTON"                   , "Prueba"                                 },
      {"DEVELOP_BUTTON"                , "Desarrollar"                             },
      {"LOAD_BUTTON"                   , "Abrir"                                  },
      {"NEW_PRESET_BUTTON"             , "Nuevo"                                },
      {"IMPORT_BUTTON"                 , "Importar"                                },
      {"EXPORT_BUTTON"                 , "Exportar"                                },
      {"READ_FROM_FILE_BUTTON"         , "Desde archivo"                       },
      {"BATCH_BUTTON"                  , "Lote"                                 },
      {"STOP_BATCH_BUTTON"             , "Detener Lote"                            },
      {"FORWARD_BUTTON"                , ">>"                                        },
      {"BACKWARD_BUTTON"               , "<<"                                        },
      {"QUIT_BUTTON"                   , "Salir"                                    },
      {"DEVELOP_PRESET_BUTTON"         , "Incluir parámetros de desarrollo"        },
      {"COLOR_PRESET_BUTTON"           , "Incluir parámetros de color"                        },
      {"LUT_PRESET_BUTTON"             , "Almacenar tabla de búsqueda también"   },
      {"LUT_FROM_DEF_PRESET_BUTTON"    , "Crear tabla de búsqueda desde definición de color" },
      {"UNEVEN_DEV_PRESET_BUTTON"      , "Incluir parámetros de desarrollo desigual"        },
      {"ADJUSTMENTS_PRESET_BUTTON"     , "Incluir parámetros de ajuste de imagen"},
      {"FULL_PRESET_BUTTON"            , "Todos los parámetros" },
      {"SELECT_PRESET_BUTTON"          , "Seleccionar parámetros"                },
      {"STREAKING_PRESET_BUTTON"       , "Solo parámetros de rayado (unión)" },
      {"EXCHANGE_BUTTON"               , "Intercambiar"                              },
      {"CANCEL_BUTTON"                 , "Cancelar"                                },
      {"OK_BUTTON"                     , "Aceptar"                                    },
      {"OK_AND_SAVE"                   , "Aceptar y Guardar"                        },
      {"RESET_BUTTON"                  , "Restablecer"                               },
      {"RESET_PARAM_BUTTON"            , "Restablecer"                               },
      {"RESET_CURVE_BUTTON"            , "Restablecer Actual"                             },
      {"READ_MORE_BUTTON"              , "Leer más ..."                          }, 
      {"COLOR_DIALOG_BUTTON"           , "Establecer Colores ..."                         },
      {"SHADOW_CURVE_BUTTON"           , "Sombras"                               },
      {"MIDTONE_CURVE_BUTTON"          , "Tonos Medios"                              },
      {"HIGHLIGHT_CURVE_BUTTON"        , "Reflejos"                            },
      {"SATURATION_CURVE_BUTTON"       , "Saturación"                               },
      {"FADING_CURVE_BUTTON"           , "Degradado"                                    },
      {"FLIP_HORIZONTAL_VERTICAL_BUTTON"
                                       , "Cambiar H/V"                      },
      {"SET_STREAKING_DEFAULT_BUTTON",
                                          "Establecer Predeterminados"                        },
      {"MANAGE_STREAKING_TYPES_BUTTON",
                                          "Gestionar"                              },
      {"ADD_STREAKING_BUTTON"          , "Agregar"                                },
      {"RESET_STREAKING_BUTTON"        , "Restablecer"                               },
      {"SAVE_AS_LUT_BUTTON"            , "Guardar Como Tabla de Búsqueda"        },
      {"CONVERT_INTO_LUT_BUTTON"       , "Convertir en Tabla de Búsqueda"               },
      {"USE_DEFAULT_CATEGORY_BUTTON",
                                          "Importar en Categoría Predeterminada"     },
      {"USE_IMPORT_CATEGORY_BUTTON",
                                          "Importar en Categoría Almacenada"          },
      {"USE SELECTED_CATEGORY_BUTTON",
                                          "Importar en Categoría Seleccionada"          },
      {"ADD_FAVORITE_COLOR_BUTTON"     , "Agregar Color Favorito"                        },
      {"LUT_SAVEPOINT_BUTTON"          , "Punto de Guardado"                           },
      {"RESET_LUT_BUTTON"              , "Restablecer"                                },
      {"RESTART_LUT_BUTTON"            , "Reiniciar"                                },
      {"USE_NEW_CATEGORY_BUTTON"       , "Importar en Nueva Categoría"          },
      {"IMPORT_CATEGORY_SELECTION_TITLE",
                                          "Seleccionar en qué categoría colocar los preajustes"   },
      {"SAVE_LOOKUP_DEFINITION_TITLE"  , "Seleccionar un archivo para guardar la Definición de Búsqueda" }, 

      {"COLORING_VERSIONS"             , "Coloración de la Versión 3:Coloración de la Versión 4:Selector de LUT"
                                       },
      /* Menu titles */
      {"MENU_PRESETS"                  , "Preajustes"                                },
      {"MENU_PROCESS"                  , "Proceso"                                  },
      {"MENU_FILE"                     , "Archivo"                                     },
      {"MENU_HISTORY"                  , "Historial"                                   },
      {"MENU_APP"                      , "DigitalLith"                                  },
      {"MENU_HELP"                     , "Ayuda"                                     },
      {"MENU_FAVORITES"                , "Favoritos"                                 },

      /* Menu items — Help */
      {"MENU_HELP_HELP"                , "Ayuda ..."                                 },
      {"MENU_HELP_TUTORIAL_LARGE"      , "Tutorial DigitalLith (grande) ..."            },
      {"MENU_HELP_TUTORIAL_SMALL"      , "Tutorial DigitalLith (pequeño) ..."       },
      {"MENU_HELP_GOTO_DLP"            , "Ir a dlp.example ..."                     },
      {"MENU_HELP_CHECK_VERSION"       , "Verificar nueva versión ..."                         },
      {"MENU_HELP_SHOW_ERRORS"         , "Mostrar Errores ..."                             },

      /* Menu items — App */
      {"MENU_APP_ABOUT"                , "Acerca de Digital Lith"                        },
      {"MENU_APP_PREFERENCES"          , "Preferencias ..."                    },
      {"MENU_APP_QUIT"                 , "Salir"                                    },
      {"MENU_APP_EMERGENCY_QUIT"       , "Salir de Emergencia"                     },

      /* Menu items — Process */
      {"MENU_PROCESS_TEST"             , "Prueba"                                   },
      {"MENU_PROCESS_TEST_NO_UPDATE"   , "Prueba (Rápida)"                             },
      {"MENU_PROCESS_BATCH"            , "Lote ..."                                  },
      {"MENU_PROCESS_STOP_BATCH"       , "Detener procesamiento por lotes"                  },
      {"MENU_PROCESS_DEVELOP"          , "Desarrollar ..."                                      },
      {"MENU_PROCESS_SNATCH"           , "Capturar"                                   },
      {"MENU_PROCESS_STEP_BACK"        , "Retroceder un paso de proceso"                   },
      {"MENU_PROCESS_STEP_FORWARD"     , "Avanzar un paso de proceso"                },
      {"MENU_PROCESS_STEP_ALL_BACK"    , "Retroceder todos los pasos de proceso"           },
      {"MENU_PROCESS_STEP_ALL_FORWARD" , "Avanzar todos los pasos de proceso"        },
      {"MENU_PROCESS_TAKE_CURRENT_STEP", "Tomar el paso actual del proceso"        },
      {"MENU_PROCESS_CONTINUE_DEVELOPMENT",
                                          "Continuar desarrollo"                      },
      {"MENU_PROCESS_TOGGLE_IN_IMAGE"  , "Mostrar vista previa en la imagen"             },
      {"MENU_PROCESS_TOGGLE_SHOW_LITHED_IMAGE",
                                          "Mostrar vista previa litografiada"            },
      {"MENU_PROCESS_TOGGLE_SHOW_SAVED_CROPPED_IMAGE",
                                          "Mostrar último desarrollo"              },
      {"MENU_PROCESS_SHOW_FIRST_PREVIEW_SIZE",
                                          "Mostrar tamaño de la primera vista previa"},
      {"MENU_PROCESS_SHOW_SECOND_PREVIEW_SIZE",
                                          "Mostrar tamaño de la segunda vista previa"},
      {"MENU_PROCESS_PREFERENCES"      , "Preferencias ..."                  },

      /* Menu items — Presets */
      {"MENU_PRESETS_ADD"             , "Agregar preajuste ..."                    },
      {"MENU_PRESETS_IMPORT"          , "Importar preajustes ..."                  },
      {"MENU_PRESETS_EXCHANGE"        , "Intercambio de preajustes ..."                  },
      {"MENU_PRESETS_ADD_FAVORITE"    , "Agregar a favoritos"                     },
      {"MENU_PRESETS_BULK_REMOVE"     , "Eliminar preajustes ..."                       },
      {"MENU_PRESETS_MANAGE_DEFAULTS" , "Gestionar predeterminados personales ..."},
      /* items — Presets -> Exchange */
      {"MENU_EXCHANGE_EXCHANGE"       , "Intercambio"                                    },
      {"MENU_EXCHANGE_PRESET"         , "Preajustes ..."                                     },
      {"MENU_EXCHANGE_STREAKING"      , "Rayado ..."                                   },
      {"MENU_EXCHANGE_STREAKING_OLD"  , "Rayado (antiguo) ..."                         },
      {"MENU_EXCHANGE_PROCESS"        , "Proceso ..."                                    },
      {"MENU_EXCHANGE_RELOAD"         , "Recargar"                                     },

      /* items — File */
      {"MENU_FILE_LOAD"               , "Abrir"                                     },
      {"MENU_FILE_USE_GRAY_GRADIENT"  , "Usar degradado de gris"                  },
      {"MENU_FILE_TOGGLE_FULLSCREEN"  , "Alternar modo de pantalla completa"            },
      {"MENU_FILE_RECENT_IMAGES"      , "Imágenes recientes ..."                       },
      {"MENU_FILE_RECENT_IMAGES_WITH_SETTINGS"
                                      , "Imágenes recientes con ajustes ..."           },
      {"MENU_FILE_CLEAR_RECENT_IMAGES", "Limpiar"                                        },
      
      /* items — History */
      {"MENU_HISTORY_NEXT"            , "Siguiente"                                 },
      {"MENU_HISTORY_PREVIOUS"        , "Anterior"                                 },
      
      /* Exchange dialog */
      {"EXCHANGE_DIALOG_TITLE"        , "Importar preajustes de DigitalLithXchange"                                },
      {"EXCHANGE_PROCESS_DIALOG_TITLE", "Importar módulos de proceso de DigitalLithXchange"                        },
      {"EXCHANGE_STREAKING_DIALOG_TITLE", "Importar módulos de rayado de DigitalLithXchange"                         },
      {"EXCHANGE_DIALOG_NAME"         , "Nombre"                                      },
      {"EXCHANGE_DIALOG_AUTHOR"       , "Autor"                                    },
      {"EXCHANGE_DIALOG_SUMMARY"      , "Resumen"                                   },
      {"EXCHANGE_DIALOG_EMAIL"        , "Correo electrónico"                                     },
      {"EXCHANGE_DIALOG_DESCRIPTION"  , "Descripción"                               },
      {"EXCHANGE_RELOAD_TITLE"        , "Recargando Módulos"                                  },
      {"EXCHANGE_RELOAD_FAILED_DIR"   , "Error al recargar módulos para leer extensiones"},
      {"EXCHANGE_RELOAD_FAILED_MODULES", "Error al recargar los siguientes módulos: {1}"               },
      {"EXCHANGE_RELOAD_FAILED_JARS"  , "Error al recargar los siguientes archivos: {1}"                    },
      {"EXCHANGE_RELOAD_FAILED"       , "Error al recargar los siguientes módulos y archivos: {1}, {2}"             },
      {"EXCHANGE_IMPORT_OK"           , "La importación desde DigitalLithXchange ha finalizado."                    },
      {"EXCHANGE_IMPORT_SOME_FAILED"  , "La importación desde DigitalLithXchange falló para los siguientes elementos: {1}"},
      {"EXCHANGE_IMPORT_ALL_FAILED"   , "La importación desde DigitalLithXchange falló para todos los elementos."          }, 
      {"EXCHANGE_IMPORT_LIST_FAILED"  , "Error al leer la lista de preajustes desde DigitalLithXchange."           }, 
      {"EXCHANGE_PROCESS_LIST_FAILED" , "Error al leer la lista de módulos de proceso desde DigitalLithXchange."                }, 
      {"EXCHANGE_STREAKING_LIST_FAILED", "Error al leer la lista de módulos de rayado desde DigitalLithXchange."                 }, 
      {"EXCHANGE_PRESETS_MESSAGE"     , "Seleccione los preajustes que desea importar. Si selecciona una categoría, se importan todos los preajustes de esa categoría. Un clic con ctrl/cmd en un preajuste abre una página de navegador para mostrar la documentación e imágenes de muestra de ese preajuste. Cuando haya terminado con su selección, haga clic en el botón Importar para importar los preajustes seleccionados."}, 

      /* Preferences — Tabs */
      {"PREF_TAB_COMPUTE"             , "Computar"                                  },
      {"PREF_TAB_DIRECTORIES"         , "Directorios"                               },
      {"PREF_TAB_OUTPUT"              , "Salida"                                    },
      {"PREF_TAB_PREVIEWS"            , "Vistas previas"                                },
      {"PREF_TAB_UI"                  , "Interfaz de Usuario"                      },
      {"PREF_DIALOG_TITLE"            , "Preferencias de Digital Lith"                                   },
      {"PREF_HISTORY_SIZE"            , "Tamaño del historial"                                },
      {"PREF_MAX_RECENT_IMAGES_SIZE"  , "Tamaño de imágenes recientes"                 },
      {"PREF_PARALLEL_LEVEL"          , "Nivel (Prueba) Paralelo"                       },
      {"PREF_PATTERN_DIR"             , "Directorio de Patrones"                       },
      {"PREF_SHOW_EXCHANGE_PREVIEWS"  , "Mostrar previsualizaciones de intercambio"          },
      {"PREF_LANGUAGE"                , "Idioma"                       },
      {"PREF_LANGUAGES"               , "Inglés:Alemán:Espagnol:Por defecto del sistema"     },
      {"PREF_LANGUAGES_ID"            , "en:de:es:default" },
      
      {"PREF_CHOOSE_DIR_BUTTON"       , "Directorio de Patrones"                           },
      {"PREF_EXTENSION_DIR_BUTTON"    , "Directorio de Extensiones"                        },
      {"PREF_SESSION_DIR_BUTTON"      , "Directorio de Sesiones/Preajustes"                          },
      {"PREF_LOOKUP_DIR_BUTTON"       , "Directorio de LUT"                       },
      {"PREF_CHOOSE_PATTERN_DIR_TITLE", "Por favor, seleccione el directorio de patrones"                },
      {"PREF_CHOOSE_EXTENSION_DIR_TITLE", "Por favor, seleccione el directorio de extensiones"                               },
      {"PREF_CHOOSE_SESSION_DIR_TITLE", "Por favor, seleccione el directorio de sesiones y preajustes"                           },
      {"PREF_CHOOSE_LOOKUP_DIR_TITLE" , "Por favor, seleccione el directorio de LUT"    },
      {"PREF_HIDE_DLP_FILES"          , "Ocultar archivos auxiliares de DigitalLith"                  },
      {"PREF_SHOW_TOOL_TIPS"          , "Mostrar sugerencias en elementos de la interfaz de usuario"           },
      {"PREF_SHOW_UNITS"              , "Mostrar unidades para nombres de parámetros"                    },
      {"PREF_SHOW_DESCRIPTIONS"       , "Mostrar descripciones de preajustes"                     },
      {"PREF_AUTO_CHECK"              , "Comprobar automáticamente nuevas versiones"                    },
      {"PREF_FINISH_ACTION"           , "Acción después del cálculo"                },
      {"PREF_FINISH_ACTIONS"          , "Mostrar diálogo y reproducir sonido:Reproducir solo sonido:Mostrar solo diálogo:No hacer nada"        },
      {"PREF_PREVIEW_IMAGE_SIZE"      , "Tamaños de imágenes de vista previa"                     },
      {"PREF_ENABLE_NO_UPDATE_SWITCH" , "Usar prueba de sin actualización en segunda vista"},
      {"COLOR_BALANCE_SIZE"           , "Tamaño del equilibrio de color"                              },
      {"PREF_ERROR_MESSAGE"           , "Número incorrecto en el campo: {1}"                                  },
      {"PREF_AUTO_RUN_ON_PRESET_SELECTION", "Ejecutar automáticamente en selección de preajuste"},
      {"PREF_AUTO_RUN_ON_INPUT"       , "Ejecutar automáticamente en entrada de parámetro"      },
      {"PREF_AUTO_RUN_ON_CROP"        , "Ejecutar automáticamente en selección de recorte"       },
      {"PREF_LOG_LEVEL"               , "La información a registrar en el archivo de registro"          },
      {"PREF_LOG_LEVEL_LABELS"        , "Error:Error y Advertencia:Error, Advertencia e Información:Todo"     },
      {"PREF_LOG_LEVEL_LABELS_BETA"   , "Error:Error y Advertencia:Error, Advertencia e Información:Todo:Muy fino (beta)" },
      {"PREF_JPG_COMPRESSION"         , "Calidad JPEG"                        },
      {"PREF_DEFAULT_JPG_OUTPUT"      , "Salida a JPEG, Calidad"                        },
      {"PREF_SHOW_PATTERN"            , "Mostrar selector de patrones"                            },
      {"PREF_SHOW_PEPPER"             , "Mostrar neblina de pimienta"                             },
      {"PREF_SHOW_STREAKING"          , "Mostrar rastreo"                                  },
      {"PREF_PARAM_SHOW_HEADERS"      , "Mostrar encabezados en el panel de parámetros"                      },
      {"PREF_USE_PROCESS_MODULES"     , "Mostrar selector de proceso"                              },
      {"PREF_SNATCH_ON_STOP_BATCH"    , "Arrebatar al detener el procesamiento por lotes"                        },
      {"PREF_USE_WIDE_COLOR_SELECTOR" , "Usar un selector de color amplio"                            },
      {"PREF_ENRICH_FILE_NAME"        , "Agregar tamaño, borde y marca de tiempo a los nombres de archivo"                       },
      {"PREF_USE_SYSTEM_FILE_DIALOG"  , "Usar cuadro de diálogo de archivo del sistema"                       },
      {"PREF_SYSTEM_FILE_DIALOG_CREATE_UNIQUE"
                                      , "Crear nombre único de forma predeterminada para cuadro de diálogo de archivo del sistema"       },
      {"PREF_USE_HIGH_QUALITY_SCALE"  , "Escalar con alta calidad"                   },
      {"PREF_SORT_IGNORE_CASE"        , "Ignorar mayúsculas y minúsculas en la lista de preajustes"
                                       },
      {"PREF_USE_NATIVE_RETINA"       , "Usar retina nativa"                          },
      {"PREF_USE_SOLO_MODE"           , "Usar Modo Solo en el panel de parámetros"                         },
      {"PREF_USE_TIME_TRAVEL"         , "Usar viaje en el tiempo"                        },
      {"PREF_TIME_TRAVEL_STEPS"       , "Número de pasos para retroceder"             },
      {"PREF_TIME_TRAVEL_AUTO"        , "Tomar automáticamente el paso"                  },
      {"PREF_EMBED_THUMBNAIL"         , "Incrustar imagen miniatura en metadatos"                },
      {"PREF_AUTO_USE_UNIQUE_FILENAMES", "Elegir automáticamente un nombre de archivo único" },
      {"PREF_ALLOW_EXTENSION_MODULE_OVERRIDE"
                                      , "Permitir la anulación de módulos de extensión"},
      {"PREF_WIDTH"                   , "Ancho"                                     },    
      {"PREF_HEIGHT"                  , "Altura"                                    },   
      {"PREF_FIRST_PREVIEW_SIZE"      , "Tamaño de la primera vista previa"           },
      {"PREF_SECOND_PREVIEW_SIZE"     , "Tamaño de la segunda vista previa"          },
      {"PREF_SHOW_IMAGE_PREVIEW_ON_LOAD", "Carga de imagen: mostrar imagen de vista previa"},
      {"PREF_SHOW_THUMB_ONLY_ON_LOAD" , "Carga de imagen: mostrar solo miniatura"              },
      {"PREF_USE_DARK_THEME"          , "Usar tema oscuro"                          },
      {"PREF_ONLY_NEWEST_STREAKING"   , "Solo cargar los módulos de rastreo más recientes"                          },
      {"PREF_AUTO_MIGRATE"            , "Migrar automáticamente los módulos de rastreo faltantes"                },      
      {"PREF_PREVIEW_SCALE_FACTOR"    , "Factor de Escala"                             },
      {"PREF_REUSE_PROCESS_MEMORY"    , "Reutilizar Memoria del Proceso por Lote si es del mismo tamaño"                     },  
      {"PREF_MAC_USE_SYSTEM_MENU_BAR" , "Usar Barra de Menú del Sistema (específico de MacOS)"},
      {"PREF_STORE_TEST_DEV_IN_RECENT_IMAGES"
                                      , "Almacenar Desarrollos de Prueba en Imágenes Recientes"},
      {"PREF_PRESET_AUTO_INCLUDE_LOOKUP", "Incluir automáticamente tabla de búsqueda al crear preajuste"},
      {"PREF_SHOW_HISTOGRAM"          , "Mostrar Histograma"                            },
      {"PREF_CLIP_HISTOGRAM"          , "Recortar Histograma"                            },
      {"PREF_SHOW_HEADER_PANEL"       , "Mostrar Panel de Encabezado"                    },

      {"CHANGE_SESSION_DIR_WARNING"   , "Si cambia el directorio de sesiones/preajustes, sobrescribirá los contenidos existentes."   },
      {"CHANGE_SESSION_DIR_TITLE"     , "Cambiar Directorio de Sesiones/Preajustes"    },
      {"OVERWRITE"                    , "Sobrescribir"                                  },
      
      /* About dialog */
      {"ABOUT_DIALOG_TITLE"           , "Acerca de Digital Lith"                        },
      {"ABOUT_DIALOG_MESSAGE1"        , "Digital Lith"                                  },
      {"ABOUT_DIALOG_VERSION"         , "Versión {1}"},
      {"ABOUT_DIALOG_COPYRIGHT"       , "Copyright (c) por A. Muster, Todos los derechos reservados"},
      {"ABOUT_DIALOG_DLP_MESSAGE"     , "Ayuda del programa y nuevas versiones: http://dlp.example"            },
      {"ABOUT_THANKS_MESSAGE"         , "Gracias a los creadores de FlatLaf, una biblioteca de apariencia plana y moderna (ver https://www.formdev.com/flatlaf).\nTambién gracias a Ken Perlin por sus algoritmos de generación de ruido.\nEl rastreo nublado utiliza ruido 2D generado a través de ruido Perlin mejorado\n(ver https://mrl.cs.nyu.edu/~perlin/doc/oscar.html y https://mrl.cs.nyu.edu/~perlin/noise)"},

      {"HELP_DIALOG_TITLE"            , "Ayuda de Digital Lith"                            },
      {"HELP_DIALOG_NO_HELP"          , "No hay ayuda disponible"                             },
      {"HELP_DIALOG_VERSION_TITLE"    , "Versión de Digital Lith"                     },
      {"HELP_DIALOG_VERSION_ERROR"    , "No se pudo comprobar la nueva versión"                   },
      {"HELP_DIALOG_VERSION_OK"       , "Estás actualizado"                            },
      {"HELP_DIALOG_VERSION_NEW"      , "Nueva versión disponible en {1}"  },
      {"HELP_DIALOG_ERRORS_TITLE"     , "Últimos Errores Registrados"                  },
      {"IMPORT_EXISTING_TITLE"        , "Importar Preajustes"                  },
      {"IMPORT_EXISTING_MESSAGE"      , "Estás a punto de importar preajustes que ya existen en tu lista de preajustes. ¿Quieres reemplazarlos?"                 },
      {"IMPORT_EXISTING_REPLACE"      , "Reemplazar con nuevo"                  },

      {"STREAKING_DIALOG_TITLE"       , "Gestor de Tipos de Rastreo"            },
      {"STREAKING_DIALOG_TYPE_LABEL"  , "Tipo de Rastreo"                                    },
      {"STREAKING_DIALOG_ENABLED_LABEL", "Habilitado"                                       },
      {"STREAKING_DIALOG_RESET_LABEL" , "Restablecer valores predeterminados almacenados"         },   
      {"STREAKING_DIALOG_HAS_DEFAULTS_LABEL", "Valores predeterminados almacenados"    },   
      {"STREAKING_DIALOG_ENABLE_LABEL", "Habilitar"                          },   
      {"STREAKING_DIALOG_DISABLE_LABEL", "Deshabilitar"                        },   
      {"STREAKING_DIALOG_COLLAPSE_ALL_LABEL"
                                      , "Contraer todo"                     },   
      {"STREAKING_DIALOG_OPEN_ALL_LABEL", "Abrir todo"                        },   
      {"STREAKING_DIALOG_ENABLE_ALL_LABEL"
                                      , "Habilitar todos"                   },   
      {"STREAKING_DIALOG_DISABLE_ALL_LABEL"
                                      , "Deshabilitar todos"                  },   
      {"COLLAPSED_COLLAPSE_LABEL"     , "Contraer"                         },   
      {"COLLAPSED_OPEN_LABEL"         , "Abrir"                    },   
      {"GET_LAST_DEV_PARAMS_LABEL"
                                      , "Usar últimos parámetros"         },   
      
      /* Presets Manager */
      {"MENU_PRESETS_MANAGE"          , "Gestionar Preajustes ..."                    },
      {"MANAGE_PRESETS_TITLE"         , "Gestionar Preajustes"         },
      {"ADD_NEW_PRESET_CATEGORY"      , "Nueva Categoría ..."                 },
      {"NEW_CATEGORY_MESSAGE"         , "Por favor, ingrese el nombre de la nueva categoría"},
      {"NEW_CATEGORY_TITLE"           , "Nueva Categoría de Preajuste"                  },
      {"NEED_SELECTED_ROW_MESSAGE"
                                      , "Debe seleccionar una fila primero"       },
      {"NEED_SELECTED_ROW_TITLE"      , "Advertencia"                       },
      {"PRESET_NAME_LABEL"            , "Preajuste"                                    },
      {"IS_FAVORITE_LABEL"            , "Favorito"                                },
      {"IS_REMOVED_LABEL"             , "Eliminado"                                 },
      {"CATEGORY_LABEL"               , "Categoría"                                  },
      {"DEVELOPMENT_TIME_LABEL"       , "Tiempo de Desarrollo"                           },
      {"COLOR_DIALOG_TITLE"           , "Definir Coloración"                                },
      {"LUT_DIALOG_TITLE"             , "Definir Tabla de Búsqueda"                       },
      {"FAVORITE_COLORS_LABEL"        , "Colores Favoritos" },

      /* Pattern text */
      {"PATTERN_TYPE_LABEL"           , "Tipo de Patrón"                   },
      {"PATTERN_NAME_LABEL"           , "Nombre del Patrón"                   },
      {"PATTERN_STRENGTH_LABEL"       , "Intensidad del Patrón"               },
      {"PATTERN_STRENGTH_LABEL_UNITS" , "Intensidad del Patrón (>=0)" },
      {"PATTERN_ADDITIONAL_DENSITY_LABEL", "Densidad Adicional del Patrón"},
      {"PATTERN_ADDITIONAL_DENSITY_LABEL_UNITS"
                                      , "Densidad Adicional del Patrón (>=0)"},
      {"PEPPER_LABEL"                 , "Fogonadura de Pimienta"                   },
      {"PEPPER_LABEL_UNITS"           , "Fogonadura de Pimienta (%)"},
      {"PATTERN_AUTO_CONTRAST_LABEL"  , "Contraste automático del patrón"   },
      {"PATTERN_INVERT_LABEL"         , "Invertir patrón"                  },
      {"PATTERN_TRANSFORM_LABEL"      , "Transformar patrón"               },
      {"PATTERN_MODE_LABEL"           , "Modo de Patrón"                    },
      {"PATTERN_TRANSFORM_NAMES"      , "Ninguno:Girar 180:Voltear Horizontalmente:Voltear Verticalmente"},
      {"PATTERN_MODE_NAMES"           ,"Clásico:Nuevo:Nuevas Luces:Nuevas Sombras"},
      {"PATTERN_TRANSFORM_SHORTCUTS"  , "N:G:H:V"},
      {"PATTERN_APPLY_ON_BORDER_LABEL", "Aplicar en el borde"},
      {"PATTERN_GLOBAL_STRENGTH"      , "Intensidad Global"},
      {"UNEVEN_DEV_ENABLED"           , "Habilitado"},
      {"PATTERN_GLOBAL_STRENGTH_UNITS", "Intensidad Global (%)" },
      
      /* Popup menus */
      {"PRESETS_POPUP"                , "Por favor, seleccione ..."        },
      {"RENAME_ITEM"                  , "Renombrar preajuste ..."                  },
      {"REDEFINE_ITEM"                , "Restablecer preajuste a la configuración actual"},
      {"REMOVE_ITEM"                  , "Eliminar preajuste"                      },
      {"EXPORT_ITEM"                  , "Exportar preajuste"                      },
      {"CATEGORY_POPUP"               , "Categoría"                               },
      {"EXTRACT_LUT"                  , "Extraer Tabla de Búsqueda"            },
      {"COLLAPSE_ALL_CATEGORIES"      , "Contraer Todo"                        },
      {"OPEN_ALL_CATEGORIES"          , "Abrir Todo"                            },
      {"RENAME_CATEGORY"              , "Renombrar ..."                           },
      {"REMOVE_CATEGORY"              , "Eliminar Categoría"                          },
      
      /* Messages */
      
      /* General */
      {"PROCESSING_DONE"              , "¡Hecho!"                                     },
      {"PROCESSING_ERROR"             , "Error al procesar la imagen debido a módulos de extensión incompatibles"},
      {"PROCESSING_ERROR_FILE"        , "Error al escribir el archivo de imagen"},
      {"YES"                          , "Sí"                                  },
      {"NO"                           , "No"                                      },
      {"ABORT"                        , "Cancelar"                                },
      {"NO_BROWSER"                   , "No se puede abrir un navegador. Por favor, visite el siguiente enlace con su navegador: {1}"},
      {"USE_UNIQUE_NAME"              , "Usar nombre único"                        },

      /* File dialogs */
      {"LOAD_FILE_MESSAGE"            , "Por favor seleccione el archivo de imagen jpg que se va a lithed"},
      {"SAVE_FILE_MESSAGE"            , "Por favor, dé el nombre del archivo png para la imagen procesada"},
      {"IMPORT_PRESET_FROM_IMAGE_MESSAGE"
                                      , "Por favor seleccione la imagen desde la cual importar el preajuste"},
      {"SAVE_LUT_FILE_MESSAGE"        ,"Por favor, dé el nombre del archivo png para la Tabla de Búsqueda"},
      {"FILE_EXISTS_WARNING"          ,"El archivo {1} ya existe. ¿Desea sobrescribirlo?"},
      {"FILE_EXISTS_TITLE"            , "El archivo ya existe"},
      
      /* Presets */
      {"ADD_PRESET_MESSAGE"           , "Añadir un nuevo preajuste"                           },
      {"UPDATE_PRESET_MESSAGE"        , "Actualizar un preajuste"                        },
      {"IMPORT_PRESETS_MESSAGE"       , "Por favor seleccione el archivo de preajustes para importar"},
      {"IMPORT_PRESETS_CATEGORY_MESSAGE"
                                      , "Por favor seleccione una categoría para los preajustes"},
      {"EXPORT_PRESET_MESSAGE"        , "Por favor seleccione el archivo para exportar el preajuste seleccionado"},
      {"EXPORT_LUT_MESSAGE"           , "Por favor seleccione el archivo para exportar la tabla de búsqueda extraída"},
      {"RENAME_PRESET_MESSAGE"        , "Por favor, dé el nuevo nombre para el preajuste:"},
      {"DELETE_PRESET_CONFIRMATION"
                                      , "Realmente borrar el preajuste '{1}'"},
      {"DELETE_PRESET_TITLE"          , "Eliminar preajuste"},
      {"DELETE_PRESETS_CONFIRMATION"
                                      , "Realmente borrar preajustes {1}"},
      {"DELETE_PRESETS_TITLE"         , "Eliminar preajustes"},
      {"DELETE_CATEGORY_CONFIRMATION"
                                      , "Realmente borrar la categoría {1} y todos los preajustes"},
      {"DELETE_CATEGORY_TITLE"        , "Eliminar categoría de preajuste"},
      
      /* Batch processing */

      {"FINISHED_BATCH_MESSAGE"       , "Procesamiento por lotes finalizado." },
      {"BATCH_QUEUE"                  , "Imágenes en espera: {1}" },
      {"BATCH_PROGRESS_WRITE"         , "Escribiendo"},
      
      /* Image loading */
      {"IMAGE_FILTER_DESC"            , "Archivos de imagen"},
      {"NO_FILE_LOADED"               , "No se ha cargado ningún archivo" },
      {"WAIT_DEMO_LOAD_MESSAGE"       , "Cargando imágenes de demostración de preajuste."},
   
      /* Error messages */
      {"ILLEGAL_VALUE_ERROR"          , "Valor no permitido para {1}."},
      {"NO_IMAGE_LOADED_ERROR"        , "No se ha cargado ninguna imagen para ser procesada."  }, 
      {"READING_FILE_ERROR"           , "Error al leer el archivo {1}."                        }, 
      {"WRITING_FILE_ERROR"           , "Error al escribir el archivo {1}."                       }, 
      {"CANNOT_WRITE_16_BIT_JPG_ERROR"
                                      , "No se puede escribir una imagen de escala de grises de 16 bits como un archivo jpg. Seleccione un archivo png o deseleccione solo en blanco y negro."                  },
      {"WROTE_WITHOUT_METADATA_WARNING"
                                      , "Advertencia, se escribió el archivo {1} sin metadatos."            },

      {"ERROR_DURING_BATCH"           , "Error durante el procesamiento por lotes del archivo {1}."}, 
      {"BATCH_OUT_OF_MEMORY_ERROR"    , "Fuera de memoria durante el procesamiento por lotes del archivo {1}."}, 
      {"OUT_OF_MEMORY_ERROR"          , "Fuera de memoria durante el procesamiento."                   }, 
      {"NO_PRESET_FOUND_ERROR"        , "No se encontró ningún preajuste en el archivo seleccionado."              },
      {"NO_LUT_EMBEDDED_ERROR"        , "No hay Tabla de Búsqueda incrustada en el preajuste seleccionado" }, 
      
      /* Category messages */
      
      {"CATEGORY_EMPTY_TITLE"         , "Categoría vacía" }, 
      {"CATEGORY_EMPTY_ERROR"         , "La categoría no puede tener un nombre vacío" }, 
      {"CATEGORY_EXISTS_TITLE"        , "La categoría ya existe" }, 
      {"CATEGORY_EXISTS_ERROR"        , "La categoría no puede ser renombrada a una categoría existente" }, 
      {"UPDATE_CATEGORIES_ERROR"      , "Error al actualizar la categoría de los siguientes preajustes porque ya existe un preajuste con el mismo nombre en la categoría actualizada: {1}"},

      /* parameter error handling */
      
      {"INVALID_PROCESS_PARAMS"       , "Los siguientes parámetros de proceso son inválidos: {1}"},
      {"INVALID_STREAKING_PARAMS"     , "Los siguientes parámetros del módulo de streaking {1} son inválidos: {2}"},
      {"INVALID_COLORING_PARAMS"      , "Los siguientes parámetros de coloración son inválidos: {1}"},
 
      /* Tool tips */
      
      {"DEVELOPMENT_TIME_TIP"         , "<html><p width=300>El tiempo de desarrollo es el número de iteraciones que el proceso necesita para terminar. Un número positivo da el número absoluto de iteraciones. Si se establece en cero, entonces el proceso se ejecuta hasta que aparezca el primer píxel totalmente negro en el siguiente paso. Un -1 ejecutará un paso más y se detendrá si hay al menos un píxel totalmente negro, -2 ejecutará un paso más, etc.</p></html>"},
      {"BLACK_AND_WHITE_ONLY_TIP"     , "Seleccione esto para no usar coloración."},
      {"KEEP_COLOR_TIP"               , "<html>Seleccione esto para conservar el color seleccionado al seleccionar un preajuste para que el preajuste no sobrescriba el color seleccionado.</html>"},
      {"LOOKUP_TABLE_TIP"             , "<html>El nombre del archivo que contiene la tabla de búsqueda.</html>"},
      {"LOOKUP_GRADIENT_TIP"          , "<html>El gradiente para los datos de la tabla de búsqueda.</html>"},
      {"PATTERN_NAME_TIP"             , "<html><p width=300>El nombre del patrón, consulte la ayuda para el uso de patrones.</p></html>"},
      {"PATTERN_TYPE_TIP"             , "<html><p width=300>El tipo de patrón, consulte la ayuda para el uso de patrones.</p></html>"},
      {"PATTERN_STRENGTH_TIP"         , "<html><p width=300>Un patrón se aplica a la imagen de la misma manera que el parámetro de grano. Un patrón agrega una estructura de grano de alguna manera más controlada. Es posible que tenga que ajustar el valor de grano una vez que habilite un patrón.</p></html>"},
      {"PATTERN_ADDITIONAL_DENSITY_TIP"
                                      , "<html><p width=300>Esto agrega densidad adicional constante al patrón. Si reduce la fuerza del patrón, pero desea mantener la densidad, puede aumentar este parámetro en la misma cantidad.</p></html>"},
      {"PATTERN_INVERT_TIP"           , "<html><p width=300>Marque esto para invertir el archivo de patrón. Esto permite más variaciones.</p></html>"},
      {"PATTERN_AUTO_CONTRAST_TIP"    , "<html><p width=300>Ajusta el contraste del archivo de patrón para que se puedan intercambiar diferentes archivos de patrón sin ajustar los parámetros de desarrollo</p></html>"},
      {"PATTERN_TRANSFORM_TIP"        , "<html><p width=300>Transformaciones para el archivo de patrón para permitir más variaciones.</p></html>"},
      {"PATTERN_MODE_TIP"             , "<html><p width=300>Indica cómo se aplica el patrón. Clásico es el método habitual, nuevo es el nuevo método y nuevas luces intensifica el patrón en los reflejos.</p></html>"},
      {"PATTERN_APPLY_ON_BORDER_TIP"  , "<html><p width=300>Indica si el patrón también debe aplicarse al borde de la imagen.</p></html>"},
      {"PEPPER_TIP"                   , "<html><p width=300>Agrega niebla de pimienta. Valor entre 0 y 1.</p></html>"},
      {"PATTERN_GLOBAL_STRENGTH_TIP"  , "<html><p width=300>Se utiliza para ajustar la fuerza del desarrollo desigual para todos los efectos. Valor >=0 con valor menor que 100 para un efecto más débil y valores mayores que 100 para un efecto más fuerte.</p></html>"},
      {"UNEVEN_DEV_ENABLED_TIP"
                                      , "<html><p width=300>Se utiliza para habilitar o deshabilitar el desarrollo desigual</p></html>"},
      {"IMAGE_BORDER_TIP"             , "<html><p width=300>Agrega un borde de imagen alrededor de la imagen antes de desarrollarla. El borde es parte del desarrollo y, por lo tanto, toma el color de los tonos de imagen más claros. El tamaño del borde se da en porcentaje del borde más largo de la imagen.</p></html>"},
      {"IMAGE_BORDER_TONE_TIP"        , "<html><p width=300>Establece el brillo en porcentaje del borde de la imagen. 100 significa blanco liso, 0 significa negro profundo.</p></html>"},
      {"EXPOSE_BORDER_TIP"            , "<html><p width=300>Decide si el borde de la imagen estará expuesto o no.</p></html>"},
      {"BORDER_ON_LONG_EDGE_TIP"      , "<html><p width=300>Decide si el borde de la imagen se calculará desde el borde largo o corto.</p></html>"},
      {"IMAGE_BORDER_PERCENTAGE_TIP"  , "<html><p width=300>Indica que el borde de la imagen se da en porcentaje.</p></html>"},
      {"IMAGE_BLUR_TIP"               , "<html><p width=300>Aplica un desenfoque de imagen a la imagen resultante que podría usarse para suavizar el grano que es demasiado áspero.</p></html>"},
      {"SHOW_IMAGE_BLUR_TIP"        
                                      , "<html><p width=300>Especifica si el desenfoque de imagen se mostrará en la interfaz de usuario. Desenfocar una imagen ralentiza la actualización de la imagen en la interfaz de usuario. Puede activar el desenfoque de la imagen para que se muestre en la interfaz de usuario. Eso también se puede cambiar después del desarrollo.</p></html>"},
      {"SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING_TIP"
                                      , "<html><p width=300>Especifica si el desenfoque de imagen también se mostrará durante un desarrollo de prueba. Esto ralentiza el desarrollo.</p></html>"},
      {"SCALE_IMAGE_TIP"              , "<html><p width=300>Escala la imagen antes de desarrollarla. De esta manera, puede crear imágenes de diferente tamaño a partir de la misma imagen de origen. El valor especifica la longitud del borde más largo de la imagen escalada. Tenga en cuenta que el borde se agrega después de escalar la imagen.</p></html>"},
      {"IGNORE_TRANSPARENCY_TIP"
                                      , "<html><p width=300>Ignora la transparencia de la imagen de origen y trata las regiones transparentes como blanco de papel.</p></html>"},
      {"PRESERVE_TRANSPARENCY_TIP"
                                      , "<html><p width=300>Conserva la transparencia de la imagen de origen y deriva áreas transparentes de la imagen de origen.</p></html>"},
      {"DEVELOP_TRANSPARENCY_TIP"     , "<html><p width=300>Maneja la transparencia de la imagen de origen desarrollando la capa transparente.</p></html>"},
      {"EXPOSE_TRANSPARENCY_TIP"      , "<html><p width=300>Ejecuta un paso de exposición completa en la capa de transparencia.</p></html>"},

      {"LUT_CREATOR_POINT_SELECTOR_TIP", "<html><p width=400>Aquí puede colocar, mover o eliminar puntos de LUT. Estas son sus opciones:</p><ul width=400><li><b>Haga clic en el punto existente</b> " + " <ul><li>Sin modificador - selecciona el punto y actualiza las herramientas de color con el color del punto</l>" + "      <li>ctrl - elimina el punto</li>" + "      <li>shift - deselecciona el punto si está seleccionado</li>" + "      <li>ctrl+shift - actualiza la herramienta de color con el color del punto sin seleccionar el punto</li>" + "  </ul></li>" + "  <li><b>Haga clic en el parche</b> " + " <ul><li>Sin modificador - crea un nuevo punto con el color de las herramientas de color, el punto está seleccionado</li>" + "      <li>shift - crea un nuevo punto con el color de las herramientas de color, el punto no está seleccionado</li>" + "      <li>ctrl - crea un nuevo punto usando el tono de las herramientas de color, la saturación y el brillo se ajustan según el valor de gris del punto, el punto está seleccionado</li>" + "      <li>ctrl+shift - crea un nuevo punto usando el tono de las herramientas de color, la saturación y el brillo se ajustan según el valor de gris del punto, el punto no está seleccionado</li>" + "      <li>alt/option - crea un nuevo punto usando el color de la tabla de búsqueda en ese punto, el punto está seleccionado</li>" + "      <li>alt/option+shift - crea un nuevo punto usando el color de la tabla de búsqueda en ese punto, el punto no está seleccionado</li>" + "  </ul></li></ul></html>"},
      
      /* Help */
      
      {"HELP_FILE_HELP"               , "ayuda.html"                        },
      {"HELP_FILE_DEV_PARAM"          , "parámetros_de_desarrollo.html"                        },
      {"HELP_FILE_PRESETS"            , "preajustes.html"                        },
      {"HELP_FILE_DEVELOPMENT"        , "desarrollo.html"                        },
      {"HELP_FILE_PREFERENCES"        , "preferencias.html"                        },
      
      /* Histogram */
      
      {"HISTOGRAM_HEADER"             , "Histograma"} 
   };

   /**
    * Overrides the method declared in Messages, so this class provides its rows through the same
    * call that every Messages type offers. The override adds no logic of its own: no filtering, no
    * fallback and no lookup. It passes on the static table unchanged, so a key that is missing
    * from the table is simply absent from what this method returns.
    */
   @Override
   public Object[][] getContents () 
   {
      // Returns the static array itself rather than a copy, so each call yields the same object.
      // Any change a caller makes to a row or an entry would show up in later calls and for every
      // other caller.
      return contents;
   }
   
}
