"""Helper module imported by the Python scripts the Griffin application runs.

A script registers its functions with register_function() and then calls serve(), which answers
the application's messages on stdin/stdout until it is told to exit. Each message, both ways, is
one JSON object on the lines between a __START__ line and an __END__ line:

    {"command": "LIST_FUNCTIONS"}                        -> {"functions": [ ... ]}
    {"command": "CALL_FUNCTION", "name": ..., "args": {}} -> {"values": {...}} or {"error": "..."}
    {"command": "EXIT"}                                  -> no reply, the process exits
"""

import json
import sys
from enum import Enum

START_OF_MESSAGE = '__START__'
END_OF_MESSAGE = '__END__'


class ValueType(Enum):
    """The value types of the Griffin application, with the same names and numbers."""
    BOOLEAN = 0
    BOOLEAN_ARRAY = 1
    LONG = 2
    LONG_ARRAY = 3
    DOUBLE = 4
    DOUBLE_ARRAY = 5
    STRING = 6
    STRING_ARRAY = 7
    SAVE_FILE_PATH = 8
    SAVE_FOLDER_PATH = 9
    OPEN_FILE_PATH = 10
    OPEN_FOLDER_PATH = 11
    DOUBLE_MATRIX = 12
    LIST_OF_DOUBLE = 13
    LIST_OF_DOUBLE_ARRAY = 14
    LIST_OF_STRING = 15
    MULTI_DIMENSIONAL_DATA = 16


class CallParameter:
    """Describes one argument of a registered function. Options left at None are not sent."""

    def __init__(self, name, description, value_type, enum_values=None, value_min=None,
                 value_max=None, value_step=None, use_griffin_variable=False, default_value=None,
                 file_ext=None, file_ext_desc=None, optional=False):
        self.name = name
        self.description = description
        self.value_type = value_type
        self.enum_values = enum_values
        self.value_min = value_min
        self.value_max = value_max
        self.value_step = value_step
        self.use_griffin_variable = use_griffin_variable
        self.default_value = default_value
        self.file_ext = file_ext
        self.file_ext_desc = file_ext_desc
        self.optional = optional

    def to_json(self):
        obj = {'name': self.name, 'description': self.description,
               'value_type': self.value_type.name,
               'use_griffin_variable': self.use_griffin_variable, 'optional': self.optional}
        for key in ('enum_values', 'value_min', 'value_max', 'value_step', 'default_value',
                    'file_ext', 'file_ext_desc'):
            if getattr(self, key) is not None:
                obj[key] = getattr(self, key)
        return obj


class ReturnParameter:
    """Describes one value a registered function returns in its dictionary."""

    def __init__(self, name, description, value_type):
        self.name = name
        self.description = description
        self.value_type = value_type

    def to_json(self):
        return {'name': self.name, 'description': self.description,
                'value_type': self.value_type.name}


# Registered functions by name, in registration order: (handler, description, call params, return params)
_functions = {}


def register_function(function, description, call_params=None, return_params=None):
    """Registers a handler under its own name. It is called with a dictionary of the arguments
    and returns a dictionary of the return values."""
    _functions[function.__name__] = (function, description, call_params or [], return_params or [])


def _list_functions():
    return {'functions': [{'name': name, 'description': description,
                           'call_params': [p.to_json() for p in call_params],
                           'return_params': [p.to_json() for p in return_params]}
                          for name, (_, description, call_params, return_params) in _functions.items()]}


def _call_function(message):
    name = message.get('name')
    if name not in _functions:
        return {'error': 'Unknown function: ' + str(name)}
    return {'values': _functions[name][0](message.get('args') or {})}


def _read_message():
    """Returns the text between the next start and end lines, or None at the end of input. Lines
    outside a message are skipped and a repeated start line drops what was gathered."""
    lines = None
    for line in sys.stdin:
        line = line.strip()
        if line == START_OF_MESSAGE:
            lines = []
        elif line == END_OF_MESSAGE and lines is not None:
            return '\n'.join(lines)
        elif lines is not None:
            lines.append(line)
    return None


def _write_message(text):
    sys.stdout.write('\n' + START_OF_MESSAGE + '\n' + text + '\n' + END_OF_MESSAGE + '\n')
    sys.stdout.flush()


def serve():
    """Answers the application's messages until it sends EXIT or closes the input, then exits the
    process. A handler's exception is sent back as the call's error."""
    while True:
        text = _read_message()
        if text is None:
            break
        try:
            message = json.loads(text)
            command = message.get('command')
            if command == 'EXIT':
                break
            if command == 'LIST_FUNCTIONS':
                reply = _list_functions()
            elif command == 'CALL_FUNCTION':
                reply = _call_function(message)
            else:
                reply = {'error': 'Unknown command: ' + str(command)}
            reply_text = json.dumps(reply)
        except Exception as ex:
            reply_text = json.dumps({'error': type(ex).__name__ + ': ' + str(ex)})
        _write_message(reply_text)
    sys.exit(0)
